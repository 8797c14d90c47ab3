/*
 * Keeps a style's numeric id and checked flag, and lazily resolves its display name from Android
 * string resources, caching it in the name field.
 */
package uk.co.ELVOVIK.beerfest.derby;

import android.content.Context;
import android.content.res.Resources;

public class Style {

    public int id;
    public Context context;
    protected boolean isChecked;
    public String name;

    /**
     * Setting context before the id resolves the name here; otherwise name() resolves it on first
     * call.
     */
    public void setID(int iD) {
        id = iD;
        if (context != null && name == null) {
            getName();
        }
    }

    private void getName() {
        if (name == null) {
            // String resources are named "k<id>" for ids up to 99 and "s<id>" above that
            String typeIdentifyer;
            if (id > 99){ typeIdentifyer = "s";
            }else{ typeIdentifyer = "k"; }

            // getIdentifier returns 0 when no resource matches, and getString(0) then throws
            // NotFoundException, which is caught below.
            int styleStringID = context.getResources().getIdentifier(typeIdentifyer + id, "string", context.getPackageName());
            try {
                name = context.getString(styleStringID);
            } catch (Resources.NotFoundException ex) {
                name = "";
            }
        }
    }

    public String name(){
        String output = "";
        if (name != null){
            output = name;
        }else{
            getName();
            output = name;
        }
        return output;
    }

}
