/*
 * Shows a legend screen whose four status icons are tinted with the main colour of a palette built
 * from the colour passed in the launching intent. onCreate sets the layout, reads that colour and
 * then sets up the action bar, which also applies the palette and tints the icons. A restored
 * instance closes instead of rebuilding. Each resume pushes a page tag.
 */
package com.ldf.clubandroid.view;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.manager.ColorManager;

public class ActivityLegende extends MasterBannerActivity {
	/**
	 * Read from the "color" intent extra, or 0 when it is absent, and used only to set the
	 * palette.
	 */
	private int color;

	private void initActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		// The palette must be set before the icons are tinted, since initViewColors reads the main colour
		// from it.
		ColorManager.setPalette(this, color);
		initViewColors();
		supportActionBar.setTitle(R.string.menuCaption);
		supportActionBar.setDisplayShowTitleEnabled(true);
		supportActionBar.setDisplayShowCustomEnabled(false);
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		supportActionBar.setHomeButtonEnabled(true);
		supportActionBar.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));

		// setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
		// default status bar colour.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		}

		supportActionBar.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));
		supportActionBar.setDisplayShowHomeEnabled(true);
		supportActionBar.setDisplayUseLogoEnabled(true);
	}

	/**
	 * SRC_ATOP paints the MAIN colour over each icon only where the icon is drawn, so its shape is
	 * kept. This needs setContentView to have run first, or the views are not found.
	 */
	private void initViewColors() {
		((ImageView) findViewById(R.id.nonLu)).setColorFilter(ColorManager.getColor(ColorManager.MAIN, this), PorterDuff.Mode.SRC_ATOP);
		((ImageView) findViewById(R.id.luPartiel)).setColorFilter(ColorManager.getColor(ColorManager.MAIN, this), PorterDuff.Mode.SRC_ATOP);
		((ImageView) findViewById(R.id.favoris)).setColorFilter(ColorManager.getColor(ColorManager.MAIN, this), PorterDuff.Mode.SRC_ATOP);
		((ImageView) findViewById(R.id.repondu)).setColorFilter(ColorManager.getColor(ColorManager.MAIN, this), PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout, colour and action bar are only set up from a fresh launch intent.
		if (savedInstanceState != null) {
			finish();
		} else {
			setContentView(R.layout.act_legende);
			color = getIntent().getIntExtra("color", 0);
			initActionBar();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, including ones not handled here.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TagHelper.getInstance(this).pushATPage("", "Légende", "Légende", "", "", "Légende", "", "", "");
	}
}
