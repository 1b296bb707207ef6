/*
 * layoutButtons rebuilds every button: old ones are removed, the ScrollBar is created once and
 * resized to the row count, and each label becomes a fixed-scale, width-fitting MenuButton centred
 * on its row. Rows with id -1 open the submenu stored for that row index, and rows with id -2
 * return to the top level, both through this panel's onAction. Any other id goes straight to the
 * outer listener. show() and hide() add and remove the ScrollBar together with the panel.
 */
package com.obnevo.svoyaigra;

import com.angle.AngleSurfaceView;

import java.util.ArrayList;

/**
 * Column of menu buttons placed in a ScrollBar, with one level of submenus
 * indexed by top-level position.
 */
public class MenuPanel extends TouchWidget implements OnActionListener{
	OnActionListener listener;
	ScrollBar layout = null;
	boolean withBackdrop;
	ArrayList buttons = new ArrayList();
	com.angle.l scene;
	/**
	 * -1 shows the top-level labels; otherwise it is the index into subLabels.
	 */
	int selected = -1;
	float top = 0;
	String[] labels;
	int[] ids;
	String [][] subLabels;
	int [][] subIds;
	public MenuPanel(String[] labels, int[] ids, OnActionListener listener, com.angle.l scene,
			boolean withBackdrop, float top)
	{
		this.listener = listener;
		this.withBackdrop = withBackdrop;
		this.top = top;
		this.scene = scene;
		this.labels = labels;
		this.ids = ids;
		subLabels = new String[labels.length][];
		subIds = new int [labels.length][];
		
		width = 740;
		width = 540;
		
		this.needsRedraw = false;
		layoutButtons(top);
	}

	public void layoutButtons(float top)
	{
		String[] cLabels = labels;
		int[] cIds = ids;
		// An out-of-range selection or a submenu that was never set leaves the current buttons in
		// place.
		if (selected >= subLabels.length) return;
		if (selected != -1)
		{
			cLabels = subLabels[selected];
			cIds = subIds[selected];
		}
		if (cLabels == null) return;
		for (Object b: buttons)
			c((MenuButton) b);
		buttons.clear();
		if (layout == null)
			layout = new ScrollBar(cLabels.length, withBackdrop);
		layout.setRowCount(cLabels.length);
		// A top of 0 centres the ScrollBar vertically, and any other value places it there;
		// submenus always pass 0.
		if (top != 0)
			layout.setPosition(400*AngleSurfaceView.j-layout.getWidth()/2, top);
		else
			layout.setPosition(400*AngleSurfaceView.j-layout.getWidth()/2, 300*AngleSurfaceView.k-layout.getHeight()/2);
		
		for (int x = 0;x<cLabels.length;x++)
		{
			MenuButton button;					
			if (cIds[x] == -1)
				button = new MenuButton(-1, x, cLabels[x], this, true, 10);
			else if (cIds[x] == -2)
				button = new MenuButton(-1, -1, cLabels[x], this, true, 10);
			else
				button = new MenuButton(-1, cIds[x], cLabels[x], listener, true, 10);
			button.fitWidth  = true;
			button.fixedScale  = true;
			button.width = layout.width-30;
			
			button.setPosition(400*AngleSurfaceView.j-button.getWidth()/2, layout.getRowY(x)-button.getHeight()/2);
			// -99 rows and labels starting with the first mainMenuL1 string get different image.a
			// values, but both are still sent to the listener like any other id.
			if (cIds[x] == -99)
				button.image.a(0.5f, 0.5f, 0.5f, 0.7f);
			if (cLabels[x].startsWith(Game.res.getStringArray(com.obnevo.svoyaigraeng.R.array.mainMenuL1)[0]))
				button.image.a(0.5f, 1f, 0.5f, 1);
			a(button);
			buttons.add(button);
		}
	}
	@Override
	public void onAction(int action, MenuButton sender) {
		// The outer listener gets -2 when returning to the top level and -1 when entering a
		// submenu, then the rows are rebuilt.
		selected = action;
		if (listener != null)
			listener.onAction(action==-1?-2:-1, sender);
		layoutButtons(selected>=0?0:top);
	}
	public MenuButton getButton(int x){
		return (MenuButton) buttons.get(x);
	}
	/**
	 * id is a top-level row index and must be below labels.length, or the array store throws.
	 */
	public void setSubmenu(int id,String [] labels, int [] ids)
	{
		subIds[id] = ids;
		subLabels[id] = labels;
	}
	@Override
	public float getWidth()
	{
		return width*AngleSurfaceView.j;
	}
	@Override
	public float getHeight()
	{
		return height*AngleSurfaceView.k;
	}
	public void show() {
		// fadeAlpha is reset before the ScrollBar is re-added on each show.
		layout.fadeAlpha = 0;
		scene.a(layout);
		scene.a(this);
		
	}
	public void hide() {
		scene.c(this);
		scene.c(layout);
		
	}

}
