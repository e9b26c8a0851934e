/*
 * Check-box action that acts as its own menu creator, so a drop-down menu is built on demand.
 * getMenu rebuilds the menu on every call through the subclass populateMenu, which adds entries
 * with addAction. When a contribution item is set, setChecked opens the menu at the toolbar item
 * when checked and hides and disposes it when unchecked. dispose releases any menu still held.
 */
package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public abstract class MenuAction extends Action implements IMenuCreator
{
    protected Menu menu;
    private ActionContributionItem contributionItem;
    
	public MenuAction( String title, String id)
	{
		super(title, IAction.AS_CHECK_BOX);
		setId(id);
        setMenuCreator(this);
	}

    public void dispose()
    {
        if( menu != null )
        {
            menu.dispose();
            menu = null;
        }
    }
    
    /**
     * Each call disposes the previous menu and builds a new one with a visibility listener.
     * populateMenu fills it afresh every time.
     */
    public Menu getMenu( Control parent )
    {
        if( menu != null )
        {
            menu.dispose();
        }
        
        menu = new Menu( parent );
        menu.addMenuListener(new MenuVisibilityListener(this));
        populateMenu();
        return menu;
    }
    
    protected abstract void populateMenu();

    /**
     * Appends the action at the end of the current menu (index -1). It only works while menu
     * refers to a live menu, as during populateMenu.
     */
    protected void addAction( IAction action )
    {
        ActionContributionItem aci = new ActionContributionItem( action );
        aci.fill( menu, -1 );
    }

    /**
     * Returning null means this action offers no cascading submenu inside another menu.
     */
    public Menu getMenu( Menu parent )
    {
        return null;
    }

    /**
     * The contribution item's parent must be a ToolBarManager, because its control becomes the
     * menu's parent. Without a contribution item only the checked state changes.
     */
    public void setChecked(boolean value)
    {
        super.setChecked(value);
        if( contributionItem != null )
        {
            if( isChecked())
            {
                Menu menu2 = getMenu( ((ToolBarManager)contributionItem.getParent()).getControl());
                UiUtils.positionMenu( menu2, contributionItem );
            }
            else
            {
                if( menu != null )
                {
                    if( !menu.isDisposed())
                    {
                        menu.setVisible(false);
                        menu.dispose();
                    }
                    menu = null;
                }
            }
        }
    }

    /**
     * Does nothing; the menu is driven entirely from setChecked.
     */
    public void run()
    {
    }    
    
    public void setContributionItem( ActionContributionItem item )
    {
        contributionItem = item;
    }
}
