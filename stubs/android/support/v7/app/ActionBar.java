// Stand-in for the support library's ActionBar, under the obfuscated names the app calls: hands on
// to the framework ActionBar.
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void a(int iconRes) {
        bar.setIcon(iconRes);
    }

    public void a(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void b(boolean useLogo) {
        bar.setDisplayUseLogoEnabled(useLogo);
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
