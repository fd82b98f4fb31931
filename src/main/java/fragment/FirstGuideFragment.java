package fragment;

import ai.chat.sky.R;

import androidx.fragment.app.Fragment;

/**
 * Guide page first: a picture and a line of text.
 */
public final class FirstGuideFragment extends Fragment {
    public FirstGuideFragment() {
        super(R.layout.fragment_guide_first);
    }
}
