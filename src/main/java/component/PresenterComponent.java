package component;

import com.galveno.notisave.presentation.RefreshParentFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** What the main screen's presenters reach through their activity. */
public interface PresenterComponent {
    LocalBroadcastManager getBroadcaster();

    /** The attached fragment of the main container that takes refresh events, or null. */
    RefreshParentFragment getRefreshTarget();
}
