/*
 * Final BaseView subclass, likewise adding nothing beyond BaseView.
 */
package app.ui;

import base.BaseView;

public final class SecondaryView extends BaseView {
}
