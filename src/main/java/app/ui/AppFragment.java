package app.ui;

import androidx.fragment.app.Fragment;

public class AppFragment extends Fragment {

    /**
     * This adds nothing and only calls the superclass onDetach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
