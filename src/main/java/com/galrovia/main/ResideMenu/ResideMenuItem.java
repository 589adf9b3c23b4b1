package com.galrovia.main.ResideMenu;

import android.content.Context;

/**
 * Side-menu entry with a title, an icon and a round cover image: the notice entry without its read
 * dot, which stays hidden.
 */
public class ResideMenuItem extends ResideMenuItem4Notice {

    public ResideMenuItem(Context context, int icon, int title, int id) {
        super(context, icon, title, id);
    }
}
