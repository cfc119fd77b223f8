/*
 * Keeps the language, the highest unlocked level and a three-entry high-score table in record 1 of
 * the store. The constructor starts from defaults (language -1, level 1, "---" names, zero
 * scores), replaces them from the record when one exists, and otherwise writes the defaults.
 * addScore and setUnlocked save only when they change something.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Record 1 layout: language, unlocked level, then three (UTF name, int score) pairs, highest first.
 */
class SaveData {
    int language;
    int unlocked;
    String[] names;
    int[] scores;
    public SaveData() {
        language=-1;
        unlocked=1;
        names=new String[3];
        names[0]="---";
        names[1]="---";
        names[2]="---";
        scores=new int[3];
        scores[0]=0;
        scores[1]=0;
        scores[2]=0;
        RecordStore r = null;
        boolean loaded=false;
        try {
            // Passing false means a missing store throws. The catch then leaves loaded false, so
            // save creates the store.
            r = RecordStore.openRecordStore("dogcity002", false);
            if (r.getNumRecords() > 0) {
                byte[] b = r.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, 0, b.length));
                language=in.readInt();
                unlocked=in.readInt();
                for (int i=0; i<3; i++) {
                    names[i]=in.readUTF();
                    scores[i]=in.readInt();
                }
                loaded=true;
            }
            r.closeRecordStore();
        } catch (Exception e) {
        }
        // If reading failed partway, the fields read before the failure are kept and written back
        // together with the remaining defaults.
        if (!loaded) save();
    }
    void save() {
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore("dogcity002", true);
            ByteArrayOutputStream byteout = new ByteArrayOutputStream(400);
            DataOutputStream out = new DataOutputStream(byteout);
            out.writeInt(language);
            out.writeInt(unlocked);
            for (int i=0; i<3; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            out.flush();
            out.close();
            byte[] b = byteout.toByteArray();
            // In a new store record 1 does not exist yet and setRecord throws. addRecord then
            // creates it, and the first record in a store gets id 1.
            try {
                r.setRecord(1, b, 0, b.length);
            } catch (Exception e) {
                r.addRecord(b, 0, b.length);
            }
            r.closeRecordStore();
        } catch (Exception e) {
        }
    }
    /**
     * Scores are kept highest first, so this is true whenever s is at least the lowest score. A
     * tie counts: with 500, 300 and 100, a score of 100 qualifies.
     */
    public boolean isHighScore(int s) {
        for (int i=0; i<names.length; i++) {
            if (s>=scores[i]) return true;
        }
        return false;
    }
    /**
     * Inserts at the first entry s ties or beats, shifts lower entries down and drops the last.
     * For example, adding 300 to 500, 300, 100 gives 500, new 300, old 300.
     */
    public void addScore(int s, String n) {
        for (int i=0; i<names.length; i++) {
            if (s>=scores[i]) {
                for (int j=names.length-1; j>i; j--) {
                    scores[j]=scores[j-1];
                    names[j]=names[j-1];
                }
                scores[i]=s;
                names[i]=n;
                save();
                break;
            }
        }
    }
    /**
     * Only raises the level; a lower or equal one is ignored without saving.
     */
    void setUnlocked(int lev) {
        if (lev>unlocked) {
            unlocked=lev;
            save();
        }
    }
}
