/*
 * Lets a view report whether View Options apply to it and open them on request.
 */
package com.selsavio.controllers;

/**
 * A view whose columns or rows the View Options window can choose.
 */
public abstract interface IEnableViewOptions {

    public abstract boolean canShowViewOptions();

    public abstract void doShowViewOptions();
}
