/*
 * Binds a list of Parse drink objects to list rows. It shows name, blurb, style name, ABV with a
 * percent sign and an icon chosen by colour code. A row is greyed when its availability is above
 * zero, and each row is tagged with its drink's object id.
 */
package uk.co.ELVOVIK.beerfest.derby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.ArrayList;

public class DrinksListAdapter extends BaseAdapter {

    private MainActivity activity;
    /**
     * A raw list whose elements getView casts to ParseObject.
     */
    private ArrayList data;
    private LayoutInflater inflater=null;
    private Filter drinkFilter;
    public DrinksListAdapter(MainActivity a, ArrayList d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the index itself, not the drink at that index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ParseObject drink=(ParseObject) data.get(position);
        // A recycled row is reused as is, so every field and colour below must be set on each
        // call.
        if(convertView==null)
            vi = inflater.inflate(R.layout.beer_list_row, null);

        TextView title = (TextView)vi.findViewById(R.id.name); // title
        TextView blurb = (TextView)vi.findViewById(R.id.blurb);
        TextView style = (TextView)vi.findViewById(R.id.style);
        TextView abv = (TextView)vi.findViewById(R.id.abv);
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image
        DrinkDataLoader loader = new DrinkDataLoader();
        String styleString = loader.getStyleName(drink.getInt("style"));
        style.setText(styleString);
        title.setText(drink.getString("drinkName"));
        blurb.setText(drink.getString("blurb"));
        String abvString = String.valueOf(drink.getNumber("abv"));
        String abvPCString = abvString+"%";
        abv.setText(abvPCString);
        // Colour codes 1 to 7 and 9 have icons, and anything else, such as 8, falls to the no-icon
        // image.
        switch (drink.getInt("colour")) {
            case 1:
                thumb_image.setImageResource(R.mipmap.paleicon); break;
            case 2:
                thumb_image.setImageResource(R.mipmap.strongpale); break;
            case 3:
                thumb_image.setImageResource(R.mipmap.strongbitter); break;
            case 4:
                thumb_image.setImageResource(R.mipmap.mild); break;
            case 5:
                thumb_image.setImageResource(R.mipmap.porter); break;
            case 6:
                thumb_image.setImageResource(R.mipmap.cider); break;
            case 7:
                thumb_image.setImageResource(R.mipmap.perry); break;
            case 9:
                thumb_image.setImageResource(R.mipmap.mead); break;
            default:
                thumb_image.setImageResource(R.mipmap.noneicon); break;
        }
        String rowTag = drink.getObjectId();
        // The tag lets code that holds only the row view find which drink it shows.
        vi.setTag(rowTag);
        if(drink.getInt("availability")>0){
            int darkGrey = activity.getResources().getColor(R.color.colorDarkGrey);
            blurb.setTextColor(darkGrey);
            title.setTextColor(darkGrey);
            style.setTextColor(darkGrey);
        }else{
            // The abv label's colour is never changed, so it supplies the default. This undoes the
            // grey left on a recycled row that was unavailable before.
            blurb.setTextColor(abv.getTextColors());
            title.setTextColor(abv.getTextColors());
            style.setTextColor(abv.getTextColors());
        }
        return vi;
    }
}
