/*
 * Common base for side-menu rows: it keeps the id given to its constructor in its own field, which
 * getId returns, and offers empty setText and setTextColor hooks that subclasses may override.
 */
package com.galrovia.main.ResideMenu;

import android.content.Context;
import android.widget.LinearLayout;

public class ResideMenuItemBase extends LinearLayout {
    private int _id;
    
    public ResideMenuItemBase(Context context, int id) {
        super(context);
        init(id);
    }
    
    protected void init(int id)
    {
        _id = id;
    }

    @Override
    public void setId(int id) {
        _id = id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#getId()
     */
    @Override
    public int getId() {
        return _id;
    }
    
    public void setText(String s)
	{
    	
	}
    
    public void setTextColor(int c)
    {
    	
    }
    
}
