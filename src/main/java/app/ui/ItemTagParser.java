/*
 * Turns a string with w tags into a list of segments, each holding a tag's inner text plus a kind
 * and amount taken from a numeric attribute; text outside tags and tags without a recognised
 * attribute yield nothing.
 */
package app.ui;

public final class ItemTagParser {
  byte kind;
  int amount;
  String text;

  // Splits "<w ...>text</w>" markup into segments; the it/ts/ta/ni attributes set the kind and amount.
  public static ObjectList parse(String markup) {
    // Null input gives an empty list.
    ObjectList segments = new ObjectList();
    if (markup == null)
      return segments;
    int pos = 0;
    while (true) {
      if (pos >= markup.length())
        break;
      // With no further tag, pos jumps to the end so the loop stops.
      int i = markup.indexOf("<w", pos);
      if (i == -1) {
        pos = markup.length();
      } else {
        int startContent = markup.indexOf(">", i);
        // Inner text runs from the first '>' after the tag start to the next closing tag; for <w
        // it="25">Sword</w> it is "Sword".
        String text = markup.substring(startContent + 1, markup.indexOf("</w>", startContent));
        ItemTagParser segment = new ItemTagParser();
        segment.text = text;
        // An attribute counts only if found before the opening tag's '>'; j + 4 skips the
        // two-letter name and =", so in <w it="25"> j moves from 3 to 7 and the number runs to the
        // quote at 9, giving 25. Checks run in order it, ts, ta, ni, and each match sets kind and
        // amount and adds the same segment object, so two attributes add it twice with the later
        // values.
        int j = markup.indexOf("it", i);
        if ((j != -1) && (j < startContent)) {
          segment.kind = 4;
          j += 4;
          segment.amount = Integer.parseInt(markup.substring(j, markup.indexOf("\"", j)));
          segments.add(segment);
        }
        j = markup.indexOf("ts", i);
        if ((j != -1) && (j < startContent)) {
          segment.kind = 10;
          j += 4;
          segment.amount = Integer.parseInt(markup.substring(j, markup.indexOf("\"", j)));
          segments.add(segment);
        }
        j = markup.indexOf("ta", i);
        if ((j != -1) && (j < startContent)) {
          segment.kind = 2;
          j += 4;
          segment.amount = Integer.parseInt(markup.substring(j, markup.indexOf("\"", j)));
          segments.add(segment);
        }
        j = markup.indexOf("ni", i);
        if ((j != -1) && (j < startContent)) {
          segment.kind = 1;
          j += 4;
          segment.amount = Integer.parseInt(markup.substring(j, markup.indexOf("\"", j)));
          segments.add(segment);
        }
        // Adding 3 leaves pos on the closing tag's '>', past its "</w", so the next search cannot
        // find that tag again.
        pos = markup.indexOf("</w>", startContent) + 3;
      }
    }
    return segments;
  }
}
