package za.co.melsania.genesissystems.widgets;

/**
 * A CoreActivity whose Back first goes back inside the screen: a registered back handler (such as
 * a navigation host's back stack) takes it when it has one enabled; only otherwise does Back
 * leave the screen through Out().
 */
public class BackPressCoreActivity extends CoreActivity {

    @Override
    public void onBackPressed() {
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            Out();
        }
    }
}
