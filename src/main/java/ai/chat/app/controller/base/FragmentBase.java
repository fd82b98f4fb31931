/*
 * Package-private base class over AppFragment that adds nothing of its own.
 */
package ai.chat.app.controller.base;

import app.ui.AppFragment;

abstract class FragmentBase extends AppFragment {
}
