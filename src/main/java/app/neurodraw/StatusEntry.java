package app.neurodraw;

/**
 * One player row of the top list, filled from a document of NeuroDraw/RU/USERS: userId is the
 * document id, userName the user_name, avatarUrl the user_avaurl (a standard avatar number "1" to
 * "4" or a picture address), wins the win count, winDay the day of the last win (date_win) and
 * creative the creative percent.
 */
public class StatusEntry {
    public String userId;
    public String userName;
    public String avatarUrl;
    public int wins;
    public int winDay;
    public int creative;
}
