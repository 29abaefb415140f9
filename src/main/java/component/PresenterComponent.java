package component;

import com.galveno.notisave.presentation.RefreshParentFragment;

import broadcast.LocalBroadcaster;

/** What the main screen's presenters reach through their activity. */
public interface PresenterComponent {
    LocalBroadcaster getBroadcaster();

    /** The attached fragment of the main container that takes refresh events, or null. */
    RefreshParentFragment getRefreshTarget();
}
