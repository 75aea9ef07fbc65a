/*
 * Turns emoticon text and colon shortcodes in a message into emoji by running two tables of
 * literal patterns over it. The static blocks fill the tables in file order, and replaceEmoticons
 * applies every shortcode entry before any ASCII entry, so longer forms such as O:) are consumed
 * before the :) inside them can match. Within one table, entries run in HashMap iteration order,
 * not in declaration order. Some keys and their replacements begin with a space; these match only
 * after a space and keep that space in the output.
 */
package de.calbezo.core.base;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class Emoticons {

    /**
     * First-pass table: literal patterns built by addShortcode, each mapped to its replacement
     * emoji text.
     */
    private static final Map<Pattern, String> shortcodeEmojis = new HashMap<>();

    /**
     * Second-pass table; its keys are short enough to occur inside shortcode keys, which is why it
     * runs last.
     */
    private static final Map<Pattern, String> asciiEmoticons = new HashMap<>();

    static
    {
        // Shortcodes and longer emoticons, replaced before the ASCII emoticons below
        addShortcode(":))", "\uD83D\uDE03");
        // Texts with an extra bracket, such as :-)), sit in the first pass so the whole text
        // becomes one emoji; in the ASCII pass the :-) inside would match and leave a stray
        // bracket.
        addShortcode(":-))", "\uD83D\uDE03");
        addShortcode(":((", "\uD83D\uDE1E");
        addShortcode(":-((", "\uD83D\uDE1E");
        addShortcode(";((", "\uD83D\uDE1E");
        addShortcode(";-((", "\uD83D\uDE1E");
        // O:) and 3:) end in :), so leaving them to the ASCII pass would convert only the :) and
        // keep the leading O or 3.
        addShortcode("O:)", "\uD83D\uDE07");
        addShortcode("O:-)", "\uD83D\uDE07");
        addShortcode("3:)", "\uD83D\uDE08");
        addShortcode("3:-)", "\uD83D\uDE08");
        // A colon shortcode matches only with both colons, so :frowning: never matches inside
        // :frowning2:.
        addShortcode(":frowning:", "\uD83D\uDE1E");
        addShortcode(":frowning2:", "\uD83D\uDE1E");
        addShortcode(":upside_down:", "\uD83D\uDE43");
        addShortcode(":slight_smile:", "\u263A");
        addShortcode(":smiley:", "\u263A");
        addShortcode(":smile:", "\uD83D\uDE0A");
        addShortcode(":blush:", "\uD83D\uDE0A");
        addShortcode(":sweat_smile:", "\uD83D\uDE05");
        addShortcode(":relaxed:", "\uD83D\uDE42");
        addShortcode(":grin:", "\uD83D\uDE00");
        addShortcode(":grinning:", "\uD83D\uDE00");
        addShortcode(":grimace:", "\uD83D\uDE2C");
        addShortcode(":grimacing:", "\uD83D\uDE2C");
        addShortcode(":relieved:", "\uD83D\uDE0C");
        addShortcode(":joy:", "\uD83D\uDE02");
        addShortcode(":eek:", "\uD83D\uDE2E");
        addShortcode(":shock:", "\uD83D\uDE32");
        addShortcode(":cool:", "\uD83D\uDE0E");
        addShortcode(":sunglasses:", "\uD83D\uDE0E");
        addShortcode(":money_mouth:", "\uD83E\uDD11");
        addShortcode(":mad:", "\uD83D\uDE20");
        addShortcode(":angry:", "\uD83D\uDE20");
        addShortcode(":hug:", "\uD83E\uDD17");
        addShortcode(":hugging:", "\uD83E\uDD17");
        addShortcode(":disappointed:", "\uD83D\uDE1E");
        addShortcode(":worried:", "\uD83D\uDE1F");
        addShortcode(":yum:", "\uD83D\uDE0B");
        addShortcode(":irre:", "\uD83D\uDE1D");
        addShortcode(":stuck_out_tongue_closed_eyes:", "\uD83D\uDE1D");
        addShortcode(":stuck_out_tongue_winking_eye:", "\uD83D\uDE1C");
        addShortcode(":stuck_out_tongue:", "\uD83D\uDE1B");
        addShortcode(":tongue:", "\uD83D\uDE1B");
        addShortcode(":razz:", "\uD83D\uDE1C");
        addShortcode(":neutral:", "\uD83D\uDE10");
        addShortcode(":neutral_face:", "\uD83D\uDE10");
        addShortcode(":no_mouth:", "\uD83D\uDE36");
        addShortcode(":smirk:", "\uD83D\uDE0F");
        addShortcode(":wink:", "\uD83D\uDE09");
        addShortcode(":cry:", "\uD83D\uDE25");
        addShortcode(":kissing_heart:", "\uD83D\uDE18");
        addShortcode(":kissing:", "\uD83D\uDE17");
        addShortcode(":kiss:", "\uD83D\uDE17");
        addShortcode(":kissing_smiling_eyes:", "\uD83D\uDE19");
        addShortcode(":kissing_closed_eyes:", "\uD83D\uDE1A");
        addShortcode(":lol:", "\uD83D\uDE06");
        addShortcode(":laugh:", "\uD83D\uDE06");
        addShortcode(":laughing:", "\uD83D\uDE06");
        addShortcode(":lmao:", "\uD83D\uDE02");
        addShortcode(":lmfao:", "\uD83D\uDE02");
        addShortcode(":slight_frown:", "\uD83D\uDE41");
        addShortcode(":sad:", "\uD83D\uDE41");
        addShortcode(":persevere:", "\uD83D\uDE23");
        addShortcode(":confounded:", "\uD83D\uDE16");
        addShortcode(":zzz:", "\uD83D\uDE34");
        addShortcode(":sleeping:", "\uD83D\uDE34");
        addShortcode(":sleepy:", "\uD83D\uDE2A");
        addShortcode(":weary:", "\uD83D\uDE29");
        addShortcode(":tired:", "\uD83D\uDE2B");
        addShortcode(":tired_face:", "\uD83D\uDE2B");
        addShortcode(":triumph:", "\uD83D\uDE24");
        addShortcode(":open_mouth:", "\uD83D\uDE2E");
        addShortcode(":surprised:", "\uD83D\uDE2E");
        addShortcode(":oops:", "\uD83D\uDE33");
        addShortcode(":flushed:", "\uD83D\uDE33");
        addShortcode(":cry:", "\uD83D\uDE22");
        addShortcode(":sob:", "\uD83D\uDE2D");
        addShortcode(":heul:", "\uD83D\uDE2D");
        addShortcode(":innocent:", "\uD83D\uDE07");
        addShortcode(":confused:", "\uD83D\uDE15");
        addShortcode(":rage:", "\uD83D\uDE21");
        addShortcode(":evil:", "\uD83D\uDC7F");
        addShortcode(":twisted:", "\uD83D\uDE08");
        addShortcode(":roll:", "\uD83D\uDE44");
        addShortcode(":rolling_eyes:", "\uD83D\uDE44");
        addShortcode(":mrgreen:", "\uD83D\uDE01");
        addShortcode(":thinking:", "\uD83E\uDD14");
        addShortcode(":panic:", "\uD83D\uDE31");
        addShortcode(":scream:", "\uD83D\uDE31");
        addShortcode(":fearful:", "\uD83D\uDE28");
        addShortcode(":cold_sweat:", "\uD83D\uDE30");
        addShortcode(":sweat:", "\uD83D\uDE13");
        addShortcode(":hushed:", "\uD83D\uDE2F");
        addShortcode(":anguished:", "\uD83D\uDE27");
        addShortcode(":disappointed_relieved:", "\uD83D\uDE25");
        addShortcode(":expressionless:", "\uD83D\uDE11");
        addShortcode(":wayne:", "\uD83D\uDE11");
        addShortcode(":egal:", "\uD83D\uDE11");
        addShortcode(":unamused:", "\uD83D\uDE12");
        addShortcode(":pensive:", "\uD83D\uDE14");
        addShortcode(":dizzy:", "\uD83D\uDE35");
        addShortcode(":dizzy_face:", "\uD83D\uDE35");
        addShortcode(":astonished:", "\uD83D\uDE32");
        addShortcode(":zipper_mouth:", "\uD83E\uDD10");
        addShortcode(":mask:", "\uD83D\uDE37");
        addShortcode(":head_bandage:", "\uD83E\uDD15");
        addShortcode(":sick:", "\uD83E\uDD12");
        addShortcode(":thermometer:", "\uD83E\uDD12");
        addShortcode(":thermometer_face:", "\uD83E\uDD12");
        addShortcode(":nerd:", "\uD83E\uDD13");
        addShortcode(":geek:", "\uD83E\uDD13");
        addShortcode(":ugeek:", "\uD83E\uDD13");
        addShortcode(":brille:", "\uD83E\uDD13");
        addShortcode(":wave:", "\uD83D\uDE4B");
        addShortcode(":winke:", "\uD83D\uDE4B");
        addShortcode(":poop:", "\uD83D\uDCA9");
        addShortcode(":thumbs:", "\uD83D\uDC4D");
        addShortcode(":thumbsup:", "\uD83D\uDC4D");
        addShortcode(":thumbsdown:", "\uD83D\uDC4E");
        addShortcode(":heart_eyes:", "\uD83D\uDE0D");
        addShortcode(":love:", "\uD83D\uDE0D");
        // The leading space is part of both key and value, so " :???:" matches only after a space
        // and the space stays; at the very start of a message the text is left unchanged.
        addShortcode(" :???:", " \uD83D\uDE15");
        addShortcode(" :oO:", " \uD83D\uDE26");
        // Unlike :exclamation: below, this short form needs a preceding space.
        addShortcode(" :!:", " \u2757");
        addShortcode(":exclamation:", "\u2757");
        addShortcode(" :?:", " \u2753");
        addShortcode(":question:", "\u2753");
    }

    static
    {
        // ASCII emoticons to emojis
        addAsciiEmoticon(":)", "\u263A");
        addAsciiEmoticon(":-)", "\u263A");
        addAsciiEmoticon("=)", "\uD83D\uDE0A");
        addAsciiEmoticon("=-)", "\uD83D\uDE0A");
        // "hi :D" becomes "hi " plus the emoji, while "hi:D" and a :D at the start of the message
        // stay as they are.
        addAsciiEmoticon(" :D", " \uD83D\uDE00");
        addAsciiEmoticon(" :-D", " \uD83D\uDE00");
        addAsciiEmoticon(" =D", " \uD83D\uDE06");
        addAsciiEmoticon(" =-D", " \uD83D\uDE06");
        addAsciiEmoticon(":(", "\uD83D\uDE1E");
        addAsciiEmoticon(":-(", "\uD83D\uDE1E");
        addAsciiEmoticon(";(", "\uD83D\uDE14");
        addAsciiEmoticon(";-(", "\uD83D\uDE14");
        addAsciiEmoticon(" :o", " \uD83D\uDE2E");
        addAsciiEmoticon(" :-o", " \uD83D\uDE2E");
        addAsciiEmoticon(" :O", " \uD83D\uDE26");
        addAsciiEmoticon(" :-O", " \uD83D\uDE26");
        addAsciiEmoticon(" 8O", " \uD83D\uDE32");
        addAsciiEmoticon(" 8-O", " \uD83D\uDE32");
        // " :?" is a prefix of the shortcode keys " :???:" and " :?:", which the first pass has
        // already replaced.
        addAsciiEmoticon(" :?", " \uD83D\uDE15");
        addAsciiEmoticon(" :-?", " \uD83D\uDE15");
        addAsciiEmoticon("8)", "\uD83D\uDE0E");
        addAsciiEmoticon("8-)", "\uD83D\uDE0E");
        addAsciiEmoticon(" :X", " \uD83D\uDE20");
        addAsciiEmoticon(" :-X", " \uD83D\uDE20");
        addAsciiEmoticon(" :x", " \uD83D\uDE20");
        addAsciiEmoticon(" :-x", " \uD83D\uDE20");
        addAsciiEmoticon(" :P", " \uD83D\uDE1B");
        addAsciiEmoticon(" :-P", " \uD83D\uDE1B");
        addAsciiEmoticon(" :p", " \uD83D\uDE1B");
        addAsciiEmoticon(" :-p", " \uD83D\uDE1B");
        addAsciiEmoticon(" ;P", " \uD83D\uDE1C");
        addAsciiEmoticon(" ;-P", " \uD83D\uDE1C");
        addAsciiEmoticon(" ;p", " \uD83D\uDE1C");
        addAsciiEmoticon(" ;-p", " \uD83D\uDE1C");
        addAsciiEmoticon(":|", "\uD83D\uDE10");
        addAsciiEmoticon(":-|", "\uD83D\uDE10");
        addAsciiEmoticon(";)", "\uD83D\uDE09");
        addAsciiEmoticon(";-)", "\uD83D\uDE09");
        // The apostrophe and comma forms do not contain :( as a substring, so their order relative
        // to it does not matter.
        addAsciiEmoticon(":'(", "\uD83D\uDE25");
        addAsciiEmoticon(":'-(", "\uD83D\uDE25");
        addAsciiEmoticon(":,(", "\uD83D\uDE25");
        addAsciiEmoticon(":,-(", "\uD83D\uDE25");
        addAsciiEmoticon(" :*", " \uD83D\uDE18");
        addAsciiEmoticon(" :-*", " \uD83D\uDE18");
        // Patterns are case-sensitive, so each letter case needs its own entry, and " Xd" maps to
        // a different emoji than " XD".
        addAsciiEmoticon(" xD", " \uD83D\uDE06");
        addAsciiEmoticon(" x-D", " \uD83D\uDE06");
        addAsciiEmoticon(" XD", " \uD83D\uDE06");
        addAsciiEmoticon(" X-D", " \uD83D\uDE06");
        addAsciiEmoticon(" Xd", " \uD83D\uDE0B");
        addAsciiEmoticon(" X-d", " \uD83D\uDE0B");
    }

    /**
     * Pattern.quote makes characters such as ( ) ? * | match literally. Pattern does not override
     * equals, so adding the same text twice keeps two separate keys instead of replacing the
     * first.
     */
    private static void addShortcode(String shortcode, String emoji) {
        shortcodeEmojis.put(Pattern.compile(Pattern.quote(shortcode)), emoji);
    }

    /**
     * Compiled the same literal way as addShortcode, into the second-pass table.
     */
    private static void addAsciiEmoticon(String emoticon, String emoji) {
        asciiEmoticons.put(Pattern.compile(Pattern.quote(emoticon)), emoji);
    }

    /**
     * Each pattern runs on the output of the one before it; "O:) hi :)" has its O:) replaced in
     * the first loop and the remaining :) in the second. The values serve as replaceAll
     * replacement strings, where $ and backslash are special; none of the current values contain
     * them.
     */
    public static String replaceEmoticons(String message) {
        for (Map.Entry<Pattern, String> entry : shortcodeEmojis.entrySet()) {
            message = entry.getKey().matcher(message).replaceAll(entry.getValue());
        }
        for (Map.Entry<Pattern, String> entry : asciiEmoticons.entrySet()) {
            message = entry.getKey().matcher(message).replaceAll(entry.getValue());
        }
        return message;
    }
}
