package app.neurodraw;

/**
 * Game settings in one place: prices and rewards, the day rewards, the score bands of a card, the
 * texts sent to the generation services with their keys, and the services' base addresses.
 */
public class PromptConfig {

    /*
    Level rewards, in GameActivity.levelRewards =
    {0, rewardLevel1, rewardLevel2, rewardLevel3, rewardGame}: finishing level L pays entry L - 1
    and finishing the game pays rewardGame. The result screen counts a win up by 2 per tick until
    it equals the entry, so these are even.
     */
    public static final int rewardLevel1 = 10;
    public static final int rewardLevel2 = 20;
    public static final int rewardLevel3 = 30;
    public static final int rewardGame = 50;

    /** Price of one life, bought in the menu. */
    public static final Integer lifePrice = 10;

    /** Price of a new card; cancelling after a result gives back half, so it is even. */
    public static final int cardPrice = 50;

    /** Price of a new avatar. */
    public static final Integer avatarPrice = 30;

    /**
     * Day rewards as {day in game, kind, amount}, sorted by day: the menu stops at the first row
     * that is today or later. Kind 1 tops lives up to amount (or gives 5 when the player already
     * has that many); kind 2 gives amount money.
     */
    public static final int[][] dayRewards = {
            {1, 2, 20},
            {2, 1, 5},
            {3, 2, 30},
            {5, 1, 10},
            {7, 2, 50},
            {10, 1, 10},
            {14, 2, 100},
            {21, 1, 15},
            {30, 2, 200}
    };

    /*
    Like score of a card in percent (CardLike * 100 / CardView): above likeHigh is the best band,
    above likeMid the good one, above likeLow the weak one. likeLow < likeMid < likeHigh.
     */
    public static final int likeLow = 10;
    public static final int likeMid = 30;
    public static final int likeHigh = 60;

    /*
    Guess rate of a card in percent (CardCorrect * 100 / CardView): up to guessTooHard it is too
    hard, above guessFair fair, above guessEasy easy, above guessTooEasy too easy.
    guessTooHard < guessFair < guessEasy < guessTooEasy.
     */
    public static final int guessTooHard = 10;
    public static final int guessFair = 40;
    public static final int guessEasy = 70;
    public static final int guessTooEasy = 90;

    /** Lowest confidence (0 to 1) for a tag of the tags service to be kept. */
    public static final float minTagConfidence = 0.5f;

    /*
    System texts for the description service. They go into a JSON string as they are, so they
    hold no quotes and no line breaks.
     */
    public static final String promptRu = "Ты художник. Пользователь присылает название картины. "
            + "Опиши эту картину одним или двумя короткими предложениями: что на ней изображено, "
            + "какие цвета и какое настроение. Пиши без кавычек, списков и разметки.";
    public static final String promptEn = "You are an artist. The user sends the title of a painting. "
            + "Describe this painting in one or two short sentences: what it shows, its colours "
            + "and its mood. Write without quotes, lists or markup.";

    /** Tags sent with every image request as its negative prompt. */
    public static final String negativePrompt = "text, letters, watermark, signature, frame, blurry, low quality, deformed";

    /*
    Keys of the services: placeholders, to be replaced with the project's own.
     */
    public static final String imageServiceKey = "YOUR_IMAGE_SERVICE_KEY";
    public static final String apiKey = "YOUR_CLOUD_API_KEY";
    public static final String clientToken = "YOUR_TAGS_SERVICE_TOKEN";

    /*
    Base addresses of the four web services; CardCreateActivity adds the paths. A run or a test may
    point them elsewhere.
     */
    public static String descriptionService = "https://llm.api.cloud.yandex.net";
    public static String translateService = "https://translate.api.cloud.yandex.net";
    public static String imageService = "https://cloud.leonardo.ai";
    public static String tagsService = "https://vision.astica.ai";

    /**
     * Makes a generated description fit to be sent on inside a JSON string: drops quotes,
     * backslashes and markdown marks, turns line breaks into spaces and squeezes the spaces.
     */
    public static String cleanPrompt(String text) {
        return text.replaceAll("[\"'`«»“”„*_#\\\\]", "")
                .replaceAll("\\s+", " ")
                .trim();
    }
}
