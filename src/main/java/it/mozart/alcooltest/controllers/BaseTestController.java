/*
 * Base type for test controllers, each handling the back button.
 */
package it.mozart.alcooltest.controllers;

public abstract class BaseTestController {
    public abstract void onIndietroClicked();
}
