package app.neurodraw;

/**
 * One player row of the top list, filled from a document of NeuroDraw/RU/USERS: name is the
 * document id (the user id), value the user_name, extra the user_avaurl (a standard avatar number
 * "1" to "4" or a picture address), major the wins (win), minor the day of the last win (date_win)
 * and revision the creative percent (creative).
 */
public class StatusEntry {
    public String name;
    public String value;
    public String extra;
    public int major;
    public int minor;
    public int revision;
}
