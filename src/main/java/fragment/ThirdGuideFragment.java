package fragment;

import ai.chat.sky.R;

import androidx.fragment.app.Fragment;

/**
 * Guide page third: a picture and a line of text.
 */
public final class ThirdGuideFragment extends Fragment {
    public ThirdGuideFragment() {
        super(R.layout.fragment_guide_third);
    }
}
