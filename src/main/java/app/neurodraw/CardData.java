package app.neurodraw;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One card as the screens hold it. Filled from a document of NeuroDraw/RU/CARDS: title is the
 * document id (the card number), prompt the card name in the player's language (CardName or
 * CardName_EN), style the card's language (CardLang), imageUrl the picture (CardUrl), width the
 * like score (CardLike), height the view count (CardView, negative once the card is retired),
 * likes the correct guesses (CardCorrect), index the day the card was made (CardCreate) and tags
 * the picture's tags (CardTag). selected marks a card already guessed in this game, and preview
 * holds the downloaded picture prepared for its slot.
 */
public class CardData {
    public String title;
    public String prompt;
    public String style;
    public String imageUrl;
    public int width;
    public int height;
    public int likes;
    public int index;
    public ArrayList tags;
    public boolean selected;
    public Bitmap preview;
}
