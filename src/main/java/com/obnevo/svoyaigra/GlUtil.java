/*
 * Game-wide settings and static helpers: a substring name filter, title casing, a regex split that
 * keeps delimiters, a code-to-ClientState lookup and OpenGL ES 1.x drawing through glDrawTexfOES
 * with crop rects. The drawing helpers act on the currently bound texture, need a GL object that
 * also implements GL11 and GL11Ext, and flip y against AngleSurfaceView.i.
 */
package com.obnevo.svoyaigra;

import com.angle.AngleSurfaceView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GlUtil {
  public static boolean useKeyboard;
  public static boolean animationEnabled = true;
  public static boolean muted = false;

  public static float difficulty = GameScene.difficultyNormal;

  /**
   * Lowercases and trims, then returns false when any listed Russian or English obscene substring
   * occurs; after the trim, the two entries that begin with a space only match after a space
   * inside the name.
   */
  public static boolean isClean(String name) {
    name = name.toLowerCase().trim();

    if (
    /* russian */
        name.contains("хуй") ||
            name.contains("блядь") ||
            name.contains(" бля") ||
            name.contains("пизда") ||
            name.contains("сука") ||
            name.contains("пидор") ||
            name.contains(" ебу") ||

            /* english */
            name.contains("fuck")) {
      return false;
    }

    return true;
  }

  /**
   * Capitalizes each space-separated word longer than one letter and lowercases an, the and of
   * wherever they stand; one trailing space survives the trim, so "war of the worlds " becomes
   * "War of the Worlds ".
   */
  public static String toTitleCase(String s) {
    String fixed = "";

    if (s.endsWith(" ")) {
      fixed = " ";
    }

    String[] parts = s.split(" ");

    String ret = "";

    for (String part : parts) {
      if (part.equalsIgnoreCase("an") || part.equalsIgnoreCase("the") || part.equalsIgnoreCase("of")) {
        part = part.toLowerCase();
      } else {
        if (part.length() > 1) {
          part = part.toUpperCase().substring(0, 1) + part.toLowerCase().substring(1, part.length());
        }
      }

      ret += part + " ";
    }

    return ret.trim() + fixed;
  }

  /**
   * Splits like String.split but also returns each match as its own element: "a,b,c" on "," with
   * limit 0 gives "a", ",", "b", ",", "c"; with limit 3 it gives "a", ",", "b,c".
   */
  public static String[] splitKeepDelimiters(String text, String pattern, int limit) {
    int index = 0;
    boolean matchLimited = limit > 0;
    ArrayList<String> result = new ArrayList<String>();

    Matcher m = Pattern.compile(pattern).matcher(text);

    while (m.find()) {
      int after = m.end();

      if (!matchLimited || result.size() < limit - 1) {
        // under the limit: add the text before the match and the match itself
        int before = m.start();
        result.add(text.subSequence(index, before).toString());
        result.add(text.subSequence(before, after).toString());
      } else if (result.size() == limit - 1) {
        // last one: all the rest
        result.add(text.subSequence(index, text.length()).toString());
      } else {
        // not last, but over limit; don't split
        continue;
      }

      index = after;
    }

    // Nothing moved index forward, as when the pattern never matched, so the input comes back as a
    // single element.
    if (index == 0) {
      /* no split was done */
      return new String[] { text.toString() };
    }

    if (!matchLimited || result.size() < limit) {
      result.add(text.subSequence(index, text.length()).toString());
    }

    int resultSize = result.size();
    // As in String.split, limit 0 drops trailing empty strings, so "a," gives "a", ",".
    if (limit == 0) {
      while (resultSize > 0 && result.get(resultSize - 1).equals("")) {
        resultSize--;
      }
    }
    String[] ret = new String[resultSize];
    ret = result.subList(0, resultSize).toArray(ret);

    return ret;
  }

  /**
   * Filled by the ClientState constructor at each constant's code, so codes must stay below 20;
   * until that enum has loaded, findStateByCode returns null.
   */
  public static ClientState[] statesByCode = new ClientState[20];
  

  public static ClientState findStateByCode( int code) {
    for (int i = 0; i < statesByCode.length; i++) {
      if (statesByCode[i] != null && statesByCode[i].code == code) {
        return statesByCode[i];
      }
    }

    return null;
  }

  /**
   * Binds texture.c as the GL_TEXTURE_2D name, calling texture.a(gl) first when c is not positive,
   * then sets filter for both minification and magnification.
   */
  public static void bindTextureWithFilter(com.angle.o texture, GL10 gl, int filter) {
    if (texture.c <= 0) {
      texture.a(gl);
    }

    gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.c);

    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
  }

  public static void setCropRect(int[] crop, GL10 gl) {
    ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
  }

  /**
   * One shared buffer, reused by every setCropRectBounds call.
   */
  private static int[] cropParams = new int[4];

  public static void setCropRectBounds(int x, int y, int w, int h, GL10 gl) {
    cropParams[0] = x;
    cropParams[1] = y;
    cropParams[2] = w;
    cropParams[3] = h;

    ((GL11) gl).glTexParameteriv(3553, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropParams, 0);
  }

  public static void drawTexture(GL10 gl, float x, float y, float w, float h) {
    ((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.i - y, 0.f, w, h);
  }

  /**
   * Takes y as the top edge: glDrawTexfOES wants the lower-left corner, so AngleSurfaceView.i =
   * 480, y = 100 and h = 81 place the quad's bottom at 299; drawTexture subtracts only y.
   */
  public static void drawTextureCropped(GL10 gl, int[] crop, float x, float y, float w, float h) {
    setCropRect(crop, gl);

    ((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.i - y - h, 0.f, w, h);
  }

  public static void drawSprite(GL10 gl, com.angle.A sprite, float x, float y) {
    sprite.j.a(x, y);

    sprite.a(gl);
  }

  public static void setTextureFilter(GL10 gl, int filter) {
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
  }
}
