/*
 * Wraps one user's nickname record from the protocol layer, decoding the user-class TLV into
 * flags, timestamps and idle time. A Nickname is built either from a received SnacNicknameWinfo,
 * from a bare string, or from a name, evil value and TLV; the last two paths feed the TLV through
 * parseUserClass. toSnacNicknameWinfo rebuilds a wire record from the same name, evil value and
 * stored TLV. Static helpers convert between strings and SnacNickname, format the packed
 * member-since value, and reduce nicknames to a lowercase letters-and-digits form for comparison.
 */
package main;

import snac.SnacConstants;
import snac.SnacNickinfo;
import snac.SnacNickname;
import snac.SnacNicknameWinfo;
import snac.TLV;

import util.JUtil;
import util.Log;

/**
 * Nickname includes information about a user, such as the Administrator flag.
 * It is used primarily as a wrapper for SnacNicknameWinfo.
 */
public class Nickname implements SnacConstants {
  // This string provides a (case-preserving) display version of the user's nickname
  public String nickname = "";
  /**
   * Stays -1 when built from a bare string; the other constructors copy it unchanged.
   */
  public int evil = -1;
  /**
   * The raw user-class TLV. It is kept so that toSnacNicknameWinfo can send back exactly what was
   * received. It is null after the string-only constructor.
   */
  private TLV userClass;
  /**
   * The -1 defaults on these numeric fields mean "not present in the TLV"; parseUserClass
   * overwrites only the types it finds.
   */
  public long createTOD = -1;
  public long memberSince = -1;
  public long signonTOD = -1;
  public int idleTime = -1;
  public boolean isDT = false;
  public boolean isAdministrator = false;
  public boolean isAOLUser = false;
  public boolean isOscarPayUser = false;
  public boolean isOscarFreeUser = false;
  
  public static SnacNickname snacNickname(String name) {
    // The length given to SnacNickname is the character count of the string, not the length of the
    // byte array.
    byte [] data = name.getBytes();
    return new SnacNickname(name.length(), data);
  }
  
  public static String snacNickname(SnacNickname nick) {
    return new String(nick.data);
  }
  
  private void parseUserClass(TLV uc) {
    // A null or empty TLV leaves every field at its default, so the flags stay false and the
    // numbers stay -1.
    if (uc == null || uc.size() < 1) {
      return;
    }
    // type 1: user flags
    if (uc.tlvTypePresent(1)) {
      // Each bit of the 16-bit flags word sets one boolean independently. For example 0x0A sets
      // isAdministrator (bit 2) and isOscarPayUser (bit 8).
      int userFlags = uc.getTlvDataAsU16(1);
      Log.log("Nickname", Log.DB0, "nick flags are " + Integer.toHexString(userFlags) + ".");
      isDT = (userFlags & 1) != 0;
      isAdministrator = (userFlags & 2) != 0;
      isAOLUser = (userFlags & 4) != 0;
      isOscarPayUser = (userFlags & 8) != 0;
      isOscarFreeUser = (userFlags & 0x10) != 0;
    }
    if (uc.tlvTypePresent(2)) {
      // These three values are read as signed 32-bit and widened to long, so a present value can
      // never be confused with the -1 default unless the TLV itself holds -1.
      createTOD = uc.getTlvDataAsS32(2);
    }
    if (uc.tlvTypePresent(5)) {
      memberSince = uc.getTlvDataAsS32(5);
    }
    if (uc.tlvTypePresent(3)) {
      signonTOD = uc.getTlvDataAsS32(3);
    }
    if (uc.tlvTypePresent(4)) {
      idleTime = uc.getTlvDataAsU16(4);
    }
  }
  
  public Nickname(SnacNicknameWinfo nickname) {
    this.nickname = new String(nickname.nickname.data);
    evil = nickname.info.currentEvil;
    userClass = nickname.info.userAttributes;
    // The TLV is parsed right away, so the flags and times are ready as soon as construction
    // finishes.
    parseUserClass(userClass);
  }
  
  public Nickname(String nick) {
    nickname = nick;
  }
  
  public Nickname(String nick, int evil, TLV userClass) {
    nickname = nick;
    this.evil = evil;
    this.userClass = userClass;
    parseUserClass(this.userClass);
  }
  
  /**
   * The flags are checked in a fixed priority order: DT, then administrator, then pay, then free,
   * then AOL. The first flag that is set decides the code. For flags 0x0A the administrator test
   * wins and the result is 4, not 2. With no flags set the result is -1.
   */
  public int getClassCode() {
    int classCode = -1;
    if (isDT) {
      classCode = 0;
    } else if (isAdministrator) {
      classCode = 4;
    } else if (isOscarPayUser) {
      classCode = 2;
    } else if (isOscarFreeUser) {
      classCode = 1;
    } else if (isAOLUser) {
      classCode = 3;
    }
    return classCode;
  }
  
  public boolean isOnline() {
    // Only the pay, free and AOL bits count here; a user with just the DT or administrator bit
    // reads as offline.
    return isOscarPayUser || isOscarFreeUser || isAOLUser;
  }
  
  public SnacNicknameWinfo toSnacNicknameWinfo() {
    SnacNickname nick = snacNickname(nickname);
    int size = 0;
    if (userClass != null) {
      // A missing TLV is sent with size 0 and a null TLV.
      size = userClass.size();
    }
    SnacNickinfo info = new SnacNickinfo(evil, size, userClass);
    return new SnacNicknameWinfo(nick, info);
  }
  
  public String memberSinceAsString() {
    return getMemberSinceAsString(memberSince);
  }
  
  public static String getMemberSinceAsString(long memberSince) {
    if (memberSince == -1) {
      return null;
    }
    // The value packs the year in the low 16 bits, the day in bits 16-23 and the month in bits
    // 24-31. A value with month byte 2, day byte 3 and year 5 yields JUtil.months[1] followed by
    // "3 5". The same value with day 0 drops the day. With both month and day 0 only the year is
    // returned. Any other mix, such as a month of 13, gives null.
    int year = (int) (memberSince & 0x0FFFF);       // 0-2 yrs
    int day = (int) ((memberSince >> 16) & 0x0FF);  // 2-3 day
    int month = (int) ((memberSince >> 24) & 0x0FF);// 3-4 month
    if (year != 0 && month >= 1 && month <= 12 && day != 0) {
      return JUtil.months[month-1] + " " + day + " " + year;
    } else if (year != 0 && month >= 1 && month <= 12 && day == 0) {
      return JUtil.months[month-1] + " " + year;
    } else if (year != 0 && month == 0 && day == 0) {
      return year + "";
    }
    return null;
  }
  
  public String toString() {
    return "Nickname: " + nickname + " " + evil + " " + userClass + " " + getClassCode() + " " + createTOD + " " + memberSince + " " + signonTOD + " " + idleTime + " " + isDT + " " + isAdministrator + " " + isAOLUser + " " + isOscarPayUser + " " + isOscarFreeUser;
  }
  
  public String normalize() {
    return normalize(nickname);
  }
  
  /**
   * Drops every character that is not a letter or digit and lowercases the rest, so "Ab C_9"
   * becomes "abc9". A null input returns null.
   */
  public static String normalize(String nickname) {
    if (nickname == null) {
      return nickname;
    }
    int nicklen = nickname.length();
    char [] normalizeTemp = new char[nicklen];
    nickname.getChars(0, nicklen, normalizeTemp, 0);
    int nnl = 0;
    for (int i = 0; i < nicklen; i++) {
      if (Character.isLetterOrDigit(normalizeTemp[i])) {
        // The write index nnl never passes the read index i, so the survivors are compacted in
        // place in the same array.
        normalizeTemp[nnl] = Character.toLowerCase(normalizeTemp[i]);
        nnl ++;
      }
    }
    return String.valueOf(normalizeTemp, 0, nnl);
  }
}
