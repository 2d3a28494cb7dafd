/*
 * Final BaseView subclass that adds no members of its own.
 */
package app.ui;

import base.BaseView;

public final class PrimaryView extends BaseView {
}
