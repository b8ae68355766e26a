// Stand-in for the photo-editor engine (not served, see README): an image view that shows an ImageSource.
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ImageSourceView extends AppCompatImageView {
  public ImageSourceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setImageSource(ImageSource source) {
    if (source == null) {
      setImageDrawable(null);
    } else if (source.getUri() == null) {
      setImageResource(source.getResourceId());
    } else {
      try (InputStream in = getContext().getContentResolver().openInputStream(source.getUri())) {
        setImageBitmap(BitmapFactory.decodeStream(in));
      } catch (IOException e) {
        setImageDrawable(null);
      }
    }
  }
}
