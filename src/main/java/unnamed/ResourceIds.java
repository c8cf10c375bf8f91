/*
 * Holds indices of text labels; GameScene uses them to pick entries from Game.labels. The fields
 * are static but not final, so they can be reassigned at run time.
 */
package unnamed;

public final class ResourceIds
{
  public static int idStart = 1;
  /**
   * Ids 2 through 11 in order, so position i holds id i + 2.
   */
  public static int[] idLevels = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
  public static int idPause = 12;
  public static int idResume = 13;
  public static int idHelp = 17;
  public static int idOptions = 18;
  public static int idSound = 19;
  /**
   * Ids 20 through 28 in order, so position i holds 20 + i.
   */
  public static int[] idMessages = { 20, 21, 22, 23, 24, 25, 26, 27, 28 };
  public static int idScore = 29;
  /**
   * Ids 31 through 35 in order, so position i holds 31 + i.
   */
  public static int[] idHints = { 31, 32, 33, 34, 35 };
  
  public static int idTimer = 36;
  public static int idLives = 38;
  public static int idBonus = 39;
  public static int idCombo = 40;
  public static int idRound = 41;
  public static int idTarget = 42;
  public static int idPrompt = 43;
  public static int idWin = 44;
  public static int idLose = 45;
  public static int idRetry = 46;
  public static int idShop = 56;
  public static int idCoins = 57;
  public static int idGems = 58;
  public static int idBoost = 61;
  public static int idShield = 62;
  public static int idMagnet = 63;
  public static int idFreeze = 64;
  public static int idDouble = 65;
  public static int idRank = 70;
  public static int idProfile = 72;
  public static int idNotCleared = 73;
  public static int idCleared = 74;
  public static int idLoad = 76;
  public static int idSave = 78;
  public static int idMemoryIntro = 79;
  public static int idBambooIntro = 80;
  public static int idFlyIntro = 81;
  public static int idStoneIntro = 82;
  public static int idCarpetIntro = 83;
  public static int idFlyReady = 84;
  public static int idFlyGo = 85;
  public static int idCancel = 86;
  public static int idHome = 87;
  public static int idQuit = 88;
  
  static {
	int[] ids89To112 = { 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
		111, 112 };
	int[] ids113To136 = { 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131, 132,
		133, 134, 135, 136 };
  }
  
  /**
   * Ids 143 through 151 in order, so position i holds 143 + i.
   */
  public static int[] idExtra = { 143, 144, 145, 146, 147, 148, 149, 150, 151 };
}
