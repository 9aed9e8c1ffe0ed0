/*
 * Loads the app's three typefaces from packaged assets once, when the module is constructed, and
 * wraps them in a FontsConfig. That object is bound by instance, so every Guice injection point
 * receives the same FontsConfig. Construction needs a Context, so it happens before the injector
 * is built.
 */
package minonor.betadvisor.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.google.inject.Binder;

public class FontsModule implements com.google.inject.Module {
	
	private static final String UBUNTU_FONTS_DIR             = "fonts/ubuntu";
	private static final String UBUNTU_TITLE_FONT            = "Ubuntu-R.ttf";
	private static final String UBUNTU_SECTION_FONT          = "Ubuntu-L.ttf";
	/**
	 * Section and content name the same file, yet each still gets its own Typeface from a separate
	 * createFromAsset call.
	 */
	private static final String UBUNTU_CONTENT_FONT          = "Ubuntu-L.ttf";
	
	private final FontsConfig fontsConfig;
	
	public FontsModule(Context context) {
		Typeface titleFont = Typeface.createFromAsset(context.getAssets(), UBUNTU_FONTS_DIR + "/" + UBUNTU_TITLE_FONT);
		Typeface sectionFont = Typeface.createFromAsset(context.getAssets(), UBUNTU_FONTS_DIR + "/" + UBUNTU_SECTION_FONT);
		Typeface contentFont = Typeface.createFromAsset(context.getAssets(), UBUNTU_FONTS_DIR + "/" + UBUNTU_CONTENT_FONT);
		
		this.fontsConfig = new FontsConfig(titleFont, sectionFont, contentFont);
	}
	
	@Override
	public void configure(Binder binder) {
		binder.bind(FontsConfig.class).toInstance(fontsConfig);
	}

}
