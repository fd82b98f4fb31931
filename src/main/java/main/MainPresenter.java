/*
 * Splash presenter base type; it adds nothing to Presenter itself.
 */
package main;

import ai.chat.app.controller.base.Presenter;

public abstract class MainPresenter extends Presenter {
}
