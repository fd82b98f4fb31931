package fragment;

import ai.chat.sky.R;

import androidx.fragment.app.Fragment;

/**
 * Guide page second: a picture and a line of text.
 */
public final class SecondGuideFragment extends Fragment {
    public SecondGuideFragment() {
        super(R.layout.fragment_guide_second);
    }
}
