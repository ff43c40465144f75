/*
 * A TextView with an optional custom font: when built from XML it reads a font file name from its
 * styled attributes and applies the typeface loaded from assets/fonts/ with that name. A view
 * created in code gets null attributes and keeps the default typeface.
 */
package elnoria.android.chronometer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView
{

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public MyTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public MyTextView(Context context)
    {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs)
    {
        if (attrs != null) {
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs,R.styleable.MyTextView);

        // Index 0 is the first attribute of the MyTextView styleable; if that attribute is missing
        // the result is null and the default font stays.
        String fontName = attributeArray.getString(0);
            if (fontName != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/" + fontName);
                setTypeface(myTypeface);
            }
            // The TypedArray is recycled whether or not a font was applied.
            attributeArray.recycle();
        }
    }
}
