/*
 * A cog-icon toolbar action whose drop-down menu offers the auto-fill and credential-copy actions
 * of the browser view passed to its constructor.
 */
package com.fensalix.bfolders.eclipse.view;

import com.fensalix.bfolders.eclipse.Activator;

import unnamed.MenuAction;

class OptionsAction extends MenuAction {

  final WebBrowserView view;
  
  public OptionsAction( WebBrowserView view ) {
    super( null, null );
    this.view = view;
    setImageDescriptor( Activator.getImageDescriptor( "icons/Cog 16 n p.png" ) );
    setDisabledImageDescriptor( Activator.getImageDescriptor( "icons/Cog 16 d p.png" ) );
  }
  
  @Override
  protected void populateMenu() {
    // Reads the view's action fields, so their enabled state follows that view.
    addAction( view.autoFillAction );
    addAction( view.copyUsernameAction );
    addAction( view.copyPasswordAction );
  }

}
