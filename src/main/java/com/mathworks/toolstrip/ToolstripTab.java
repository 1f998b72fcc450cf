/*
 * Declares a toolstrip tab as a Client that exposes its sections as a ClientCollection model, a
 * layout policy for arranging its columns, and a link back to its owning Toolstrip. Two
 * attributes, a mnemonic string and a lighter-tab flag, are keyed by name for use with the
 * client's attribute mechanism.
 */
package com.mathworks.toolstrip;

import com.mathworks.desktop.attr.BooleanAttribute;
import com.mathworks.desktop.attr.StringAttribute;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;

import org.jetbrains.annotations.NotNull;

/**
 * Toolstrip tab is a container of toolstrip sections
 */ 

public interface ToolstripTab extends Client {
	
	// Properties
	
	/**
	 * Mnemonic
	 */
	public static final StringAttribute MNEMONIC = new StringAttribute("mnemonic");
	
	/**
	 * Is a lighter tab
	 */
	public static final BooleanAttribute ISLIGHTER = new BooleanAttribute("islighter");
	
	// Interface methods
	
	public @NotNull ClientCollection<ToolstripSection> getModel();
	
	/*------------------------------------------------------------------------*/
	/* Layout Policy                                                          */
	/*------------------------------------------------------------------------*/
    
	public ToolstripTabLayoutPolicy getLayoutPolicy();

	/*------------------------------------------------------------------------*/
	/* Toolstrip                                                              */
	/*------------------------------------------------------------------------*/

	public Toolstrip getToolstrip();
	
    /**
     * Sets the toolstrip that getToolstrip returns; the interface itself states no rule on null or
     * on reassignment.
     */
    public void setToolstrip(Toolstrip toolstrip);
}
