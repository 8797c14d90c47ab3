package uk.co.ELVOVIK.beerfest.derby;

import java.util.HashMap;

/**
 * The ticks are static, so they outlive the activity and a relaunch reopens them.
 */
public class DataHolder {

    // the filter menu's ticks: the id of each ticked child, with the id of its group
    public static HashMap<Integer, Integer> checkedChildren = new HashMap<>();
}
