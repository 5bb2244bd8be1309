/*
 * A BooleanCallback that ignores the result it is given.
 */
package app.dialog;

public final class NoOpCallback implements DialogUtils.BooleanCallback {
    @Override
    public void onResult(boolean yes) {
    }
}
