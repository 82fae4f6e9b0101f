package utils.viewholders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.kidproject.R;

/**
 * Passes a study row's view and click listeners to the superclass, then caches its views: a choice
 * checkbox, an image with a loading progress bar, word, meaning and symbol text, a record image
 * and a pushed label. It then loads a font from the app's assets and sets it on the symbol text
 * view only.
 */
public class StudyViewHolder extends BaseViewHolder {
    public CheckBox cbChoice;
    public ImageView ivLearnImage;
    public ProgressBar pbImgLoading;
    public TextView tvWord;
    public TextView tvMeans;
    public TextView tvSymbol;
    public ImageView ivRecord;
    public TextView tvPushed;


    public StudyViewHolder(View itemView, RecyclerItemClickListener listener,
                           RecyclerItemLongClickListener longClickListener) {
        super(itemView, listener, longClickListener);
        // A missing id leaves its field null; tvSymbol must resolve, since the constructor calls
        // setTypeface on it below.
        cbChoice = (CheckBox) itemView.findViewById(R.id.cb_choice);
        pbImgLoading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
        ivLearnImage = (ImageView) itemView.findViewById(R.id.iv_learn_image);
        tvWord = (TextView) itemView.findViewById(R.id.tv_learn_wrod);
        tvSymbol = (TextView) itemView.findViewById(R.id.tv_symbol);
        tvMeans = (TextView) itemView.findViewById(R.id.tv_means);
        ivRecord = (ImageView) itemView.findViewById(R.id.iv_read_record);
        tvPushed = (TextView) itemView.findViewById(R.id.tv_pushed);

        // Phonetic symbols need a font that covers IPA characters
        Typeface typeFace = Typeface.createFromAsset(itemView.getContext()
                        .getAssets(),
                "fonts/CharisSILR.ttf");
        // createFromAsset runs once for each holder constructed, and only tvSymbol gets the font;
        // the word and meaning views keep the font from their layout.
        tvSymbol.setTypeface(typeFace);
    }
}
