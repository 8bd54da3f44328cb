/*
 * Splits a Picasso load into three pluggable steps: how a request starts from a source, an
 * optional shared transformation, and how the result is delivered to a target. One factory can
 * then turn many sources into ImageSources whose set() starts the load.
 */
package com.sydato.android.ui.picasso;

import com.sydato.android.ui.view.ImageSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * Makes ImageSources that load a source (e.g. a file) with Picasso into a target of type T.
 */
public class PicassoImageSourceFactory<S, T> {

    /** Starts the Picasso request for a source. */
    public interface Loader<S> {
        RequestCreator load(Picasso picasso, S source);
    }

    /** Sends a prepared request into a target. */
    public interface Into<T> {
        void into(RequestCreator creator, T target);
    }

    /**
     * A ready-made loader for files on disk.
     */
    public static final Loader<File> FILE_LOADER = new Loader<File>() {
        @Override
        public RequestCreator load(Picasso picasso, File source) {
            return picasso.load(source);
        }
    };

    private final Picasso picasso;
    private final Loader<S> loader;
    private final Into<T> into;
    private final Transformation transformation;

    /** transformation may be null for none. */
    public PicassoImageSourceFactory(Picasso picasso, Loader<S> loader, Into<T> into, Transformation transformation) {
        this.picasso = picasso;
        this.loader = loader;
        this.into = into;
        this.transformation = transformation;
    }

    /**
     * Nothing loads here; the returned source keeps the arguments and starts a new request on each
     * set call.
     */
    public ImageSource<T> build(final S source) {
        return new ImageSource<T>() {
            @Override
            public void set(T target) {
                // A new RequestCreator on each call, so one ImageSource can be set into several
                // targets.
                RequestCreator creator = loader.load(picasso, source);
                if (transformation != null) {
                    // transform changes the creator in place, so its return value need not be
                    // kept.
                    creator.transform(transformation);
                }
                // Delivery goes through Into because Picasso's into() overloads differ by target
                // type.
                into.into(creator, target);
            }
        };
    }
}
