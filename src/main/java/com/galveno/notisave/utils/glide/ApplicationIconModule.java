/*
 * Teaches Glide to load an appicon.ApplicationIcon into a Drawable in two stages. The first
 * registration passes the icon model through unchanged as its own data. The second hands that data
 * to ApplicationIconDrawableLoader, built with the context, to produce the Drawable.
 */
package com.galveno.notisave.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class ApplicationIconModule extends w2.a_2 {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append places these entries after any already registered ones, unlike prepend.
        registry
                .append(
                        appicon.ApplicationIcon.class,
                        appicon.ApplicationIcon.class,
                        new ModelLoaderFactory<appicon.ApplicationIcon, appicon.ApplicationIcon>() {
                            @Override
                            public ModelLoader<appicon.ApplicationIcon, appicon.ApplicationIcon> build(@NonNull MultiModelLoaderFactory multiFactory) {
                                // Each time Glide asks the factory, it builds a new loader. The
                                // factory keeps no state, so teardown has nothing to release.
                                return new ApplicationIconModelLoader();
                            }

                            @Override
                            public void teardown() {
                                // Do nothing.
                            }
                        }
                )
                .append(
                        appicon.ApplicationIcon.class,
                        Drawable.class,
                        new ApplicationIconDrawableLoader(context));
    }
}
