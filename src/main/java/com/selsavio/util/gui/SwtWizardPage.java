package com.selsavio.util.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Base for one wizard page. The wizard reference lets a page call wizard.pageChanged(this).
 */
public abstract class SwtWizardPage
{
    protected SwtWizard wizard;
    
    public SwtWizardPage(SwtWizard wizard)
    {
        this.wizard = wizard;
    }

    /**
     * Builds page GUI.
     */
    public abstract Composite getView(Composite parent);

    /**
     * Zwraca true, jesli mozna przejsc do nastepnej strony. Domyslnie rowna sie true.
     * Jesli zwraca false, to przejscie do nastepnej strony nie jest mozliwe.
     */
    protected boolean isNextAllowed()
    {
        return true;
    }

    /**
     * Invoked each time this page is entered. Use it to fill widgets with data.
     */
    protected void prepare()
    {
    }

    /**
     * Invoked when user leaves this page forward. Use it to collect data.
     */
    protected void next()
    {
    }

    /**
     * Invoked when the user leaves this page backward.
     */
    protected void previous()
    {
    }
    
    /**
     * Domyslnie zwraca null. Jesli inaczej, zwrocona wartosc staje sie tytulem strony.
     */
    public String getTitle()
    {
        return null;
    }
    
    /**
     * Returning false keeps the wizard open.
     */
    public boolean cancel()
    {
        return true;
    }
    
    /**
     * The first and last pages must never return true, or enterPage throws.
     */
    public boolean shouldBeSkipped()
    {
        return false;
    }
}
