/*
 * Loads one URL into one ImageView through Picasso, limiting the width with one of four
 * transformations. Each transformation scales an image wider than its target width down to that
 * width, keeping the aspect ratio, and records the bitmap it hands back in loadedBitmap so
 * saveToDisk can write it out. Set the placeholder, error drawable and listener before calling a
 * load method, because the Picasso callback reads those fields when it fires. Each
 * transformation's key includes its parameter, so Picasso's cache keeps results for different
 * settings apart.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicassoHelper
{
	Context context;
	ImageView target;
	/**
	 * loadedBitmap is the bitmap the most recent transform returned.
	 */
	Bitmap loadedBitmap, placeholder;
	String url;
	ImageLoadCallback listener;
	Drawable errorDrawable;

	/**
	 * Without an error drawable, a failed load falls back to the placeholder, if one is set.
	 */
	public PicassoHelper(Context context, ImageView target, String url)
	{
		this.context = context;
		this.target = target;
		this.url = url;
	}

	public PicassoHelper(Context context, ImageView target, String url, Drawable errorDrawable)
	{
		this.context = context;
		this.target = target;
		this.url = url;
		this.errorDrawable = errorDrawable;
	}

	public void setPlaceholder(Bitmap placeholder)
	{
		this.placeholder = placeholder;
	}

	public void setListener(ImageLoadCallback callback)
	{
		listener = callback;
	}
	
	public void setErrorDrawable(Drawable errorDrawable)
	{
		this.errorDrawable = errorDrawable;
	}

	/**
	 * Target width is the screen width minus margin pixels. With a 1080 px screen and margin 80
	 * the target is 1000, so a 2000x1500 source has ratio 0.75 and becomes 1000x750. Failures do
	 * not use errorDrawable.
	 */
	public void loadWithWidthMargin(final int margin)
	{
		final Transformation transformation = new Transformation()
		{

			@Override
			public String key()
			{
				return "transformation desiredWidth margin " + margin;
			}

			@Override
			public Bitmap transform(Bitmap source)
			{
			
				// Records the source first, so loadedBitmap is correct even when the source is
				// returned unchanged.
				loadedBitmap = source;
				
				int targetWidth = context.getResources().getDisplayMetrics().widthPixels;
				targetWidth -= margin;

				// If image is no wider than requested
				if (source.getWidth() <= targetWidth)
					return source;

				// h = w * imageHeight / imageWidth
				double aspectRatio = (double) source.getHeight()
						/ (double) source.getWidth();
				int targetHeight = (int) (targetWidth * aspectRatio);
				Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
						targetHeight, false);
				// Picasso expects a transformation that returns a new bitmap to recycle the source
				// itself.
				if (result != source)
					source.recycle();
				loadedBitmap = result;

				return result;
			}
		};

		createRequest(transformation, false);
	}

	/**
	 * Here margin is a percentage of the screen width: 50 on a 1080 px screen gives a 540 px
	 * target. Failures use errorDrawable.
	 */
	public void loadWithWidthPercent(final float margin)
	{
		final Transformation transformation = new Transformation()
		{

			@Override
			public String key()
			{
				return "transformation desiredWidth percent " + margin;
			}

			@Override
			public Bitmap transform(Bitmap source)
			{
			
				loadedBitmap = source;
				int targetWidth = (int) (context.getResources()
						.getDisplayMetrics().widthPixels * margin / 100f);

				// If image is no wider than requested
				if (source.getWidth() <= targetWidth)
					return source;

				// h = w * imageHeight / imageWidth
				double aspectRatio = (double) source.getHeight()
						/ (double) source.getWidth();
				int targetHeight = (int) (targetWidth * aspectRatio);
				Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
						targetHeight, false);
				if (result != source)
					source.recycle();
				loadedBitmap = result;

				return result;
			}
		};

		createRequest(transformation, true);
	}

	/**
	 * Caps the image at the full screen width; images that are narrower keep their size.
	 */
	public void loadScreenWidth()
	{
		final Transformation transformation = new Transformation()
		{

			@Override
			public String key()
			{
				return "transformation desiredWidth screen";
			}

			@Override
			public Bitmap transform(Bitmap source)
			{

				loadedBitmap = source;
				int targetWidth = context.getResources().getDisplayMetrics().widthPixels;

				// If image is no wider than requested
				if (source.getWidth() <= targetWidth)
					return source;

				// h = w * imageHeight / imageWidth
				double aspectRatio = (double) source.getHeight()
						/ (double) source.getWidth();
				int targetHeight = (int) (targetWidth * aspectRatio);
				Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
						targetHeight, false);
				if (result != source)
					source.recycle();
				loadedBitmap = result;

				return result;
			}
		};

		createRequest(transformation, true);
	}

	/**
	 * With false the source is always returned as is; with true it behaves like loadScreenWidth.
	 */
	public void loadScaled(final boolean shouldDownScale)
	{
		final Transformation transformation = new Transformation()
		{

			@Override
			public String key()
			{
				return "transformation desiredWidth scaled " + shouldDownScale;
			}

			@Override
			public Bitmap transform(Bitmap source)
			{
			
				loadedBitmap = source;
				
				int targetWidth = context.getResources().getDisplayMetrics().widthPixels;

				// Keep the original size when down-scaling is not requested or the image is no wider than the screen
				if (!shouldDownScale || source.getWidth() <= targetWidth)
					return source;

				// h = w * imageHeight / imageWidth
				double aspectRatio = (double) source.getHeight()
						/ (double) source.getWidth();
				int targetHeight = (int) (targetWidth * aspectRatio);
				Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
						targetHeight, false);
				if (result != source)
					source.recycle();
				loadedBitmap = result;

				return result;
			}
		};

		createRequest(transformation, true);
	}

	/**
	 * Picasso.with returns a shared instance for the app. useErrorDrawable picks the failure
	 * fallback: errorDrawable when the flag is set and a drawable exists, otherwise the
	 * placeholder.
	 */
	private void createRequest(final Transformation transformation, final boolean useErrorDrawable)
	{

		Picasso picasso = Picasso.with(context);

		picasso.load(url).transform(transformation)
				.into(target, new Callback()
				{

					@Override
					public void onSuccess()
					{
						Logger.log("PicassoHelper", "ImageLoadSuccess: url=" + url);
						
						if(listener != null)
							listener.onLoaded(target);
					}

					@Override
					public void onError()
					{
						Logger.log("PicassoHelper", "ImageLoadError: url=" + url);
						
						if(useErrorDrawable && target != null && errorDrawable != null)
							target.setImageDrawable(errorDrawable);
						else if(target != null && placeholder != null)
							target.setImageBitmap(placeholder);
						
						// The listener is told about a failure whichever fallback, if any, was
						// shown.
						if(listener != null)
							listener.onFailed(target);
					}
				});
	}

	/**
	 * Does nothing until a transformation has run. Otherwise it compresses the last transformed
	 * bitmap to JPEG at quality 75 and writes it over test.jpg in the external storage root.
	 */
	public void saveToDisk() throws IOException
	{
		if(loadedBitmap != null) 
		{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);

				File f = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "test.jpg");

				f.createNewFile();

				FileOutputStream fo = new FileOutputStream(f);
				fo.write(stream.toByteArray());
				fo.close();
		}
	}

	/**
	 * Both methods receive the target view that was loaded into.
	 */
	public interface ImageLoadCallback
	{
		void onLoaded(ImageView target);
		void onFailed(ImageView target);
	}
}
