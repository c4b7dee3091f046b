/*
 * Stores one contact's home, work, mobile and other numbers plus up to four extra number and label
 * pairs, all kept as empty strings when unset. clear resets every field, and addNonstandard fills
 * the extra rows in order. save writes the fields into a Bundle, and restore reads them back using
 * the same keys, so a restore expects a bundle written by save.
 */
package net.lanbetix.visicallwidget;

import android.os.Bundle;

/*************************************************
 *               Phone numbers
 *************************************************/
public class Numbers {
    // Numbers by type
    public String other;
    public String work;
    public String home;
    public String mobile;
    /**
     * Each row holds the number at index 0 and its label at index 1, and rows at or past
     * nonstandardCount hold empty strings after clear or restore.
     */
    public String nonstandard[][] = new String[4][2];
    int nonstandardCount;

    /**
     * Label table looked up by an integer phone type, so entry n gives the label for type n and
     * entry 0 is empty.
     */
    public static final String[] type = {
        "",
        "Home",
        "Mobile",
        "Work",
        "Fax (w)",
        "Fax (h)",
        "Pager",
        "Other",
        "Callback",
        "Car",
        "Company",
        "ISDN",
        "Main",
        "Fax (other)",
        "Radio",
        "Telex",
        "TTY TDD",
        "Mobile (w)",
        "Pager (w)",
        "Assistant",
        "MMS"
    };

    public Numbers() {
        clear();
    }

    public void clear() {
        home = work = mobile = other = "";
        // Empty strings rather than null keep the equals("") test in save from failing on unused
        // rows.
        for (String[] s : nonstandard) s[0] = s[1] = "";
        nonstandardCount = 0;
    }

    public int getNonstandardCount() {
        return nonstandardCount;
    }

    /*
     * Add a nonstandard number, up to 4. If there are already fields of all four numbers,
     * the string is not added and false is returned.
     */
    public boolean addNonstandard(String number, String label) {
        // Fills the next free row and then advances the count, so a fifth call returns false and
        // leaves the array unchanged.
        if (nonstandardCount < 4) {
            nonstandard[nonstandardCount][0] = number;
            nonstandard[nonstandardCount++][1] = label;
            return true;
        }
        return false;
    }

    public void save(Bundle savedInstanceState) {
        try {
            savedInstanceState.putString("home", home);
        } catch (Exception e) {}
        savedInstanceState.putString("work", work);
        savedInstanceState.putString("mobile", mobile);
        savedInstanceState.putString("other", other);
        // Find out how many nonstandard fields we have; for efficiency only store that many
        int nsCount = 0;
        for (int i = 0; i < 4; i++) {
            // Sets nsCount to one past the last row with a number. For example, numbers in rows 0
            // and 2 give nsCount 3, so the empty row 1 is saved too.
            if (!nonstandard[i][0].equals("")) nsCount = i + 1;
        }
        savedInstanceState.putInt("nsCount", nsCount);
        for (int i = 0; i < nsCount; i++) {
            savedInstanceState.putString("nsNbr"+String.valueOf(i), nonstandard[i][0]);
            savedInstanceState.putString("nsType"+String.valueOf(i), nonstandard[i][1]);
        }
    }

    public void restore(Bundle savedInstanceState) {
        home = savedInstanceState.getString("home");
        work = savedInstanceState.getString("work");
        mobile = savedInstanceState.getString("mobile");
        other = savedInstanceState.getString("other");
        // Only the first nonstandardCount rows are read, under the nsNbr and nsType keys with the
        // index appended, as save wrote them.
        nonstandardCount = savedInstanceState.getInt("nsCount");
        for (int i = 0; i < nonstandardCount; i++) {
            nonstandard[i][0] = savedInstanceState.getString("nsNbr"+String.valueOf(i));
            nonstandard[i][1] = savedInstanceState.getString("nsType"+String.valueOf(i));
        }
        // Blanks the rows past the count so no pairs from before the restore remain.
        for (int i = nonstandardCount; i < 4; i++) {
            nonstandard[i][0] = nonstandard[i][1] = "";
        }
    }

}
