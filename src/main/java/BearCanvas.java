/*
 * Drives a 3D pet scene on a MIDP game canvas. The constructor loads images, textures, figures,
 * action tables and sounds, restores saved progress and starts the startup music; renderFrame then
 * advances and draws one frame of the bear, water, sky, ice floe and iceberg, plus the gull or
 * plane when one is active. The intro, outro, credits, menu, about and help screens are chosen by
 * boolean flags that keyPressed and the timed finish and paint methods switch in turn. Within a
 * frame, updateBear must run before updateGull and updateIce, because it rebuilds zTrans, which
 * carries the bob offset both of them reuse. The bear's actions come from actionList, chosen
 * through showStage or showStages and walked by selectAction and advanceAction, with sounds
 * triggered at set frame times. Points and purchase flags persist in a record store through save
 * and restore, which must handle the fields in the same order.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The main canvas class in which all game action take place.
 *
 * This class cotains updating and rendering methods,
 * works with all the game modes, holds 3D objects
 * and textures.
 */
public class BearCanvas extends GameCanvas
{
  /**
   * Parent application.
   */
  public SmartBear midlet;
  /**
   * Graphics implementation.
   */
  public Graphics screenGraphics;
  /**
   * Main menu.
   */
  public GameMenu menu;
  /**
   * Sound controls object.
   */
  public SoundManager sound;
  /**
   * Intro object.
   */
  public Intro intro;
  /**
   * Chooses the action lists of the bear.
   */
  public ActionStages stages;
  /**
   * Screen effects; also adjust the animation speed.
   */
  public Effects effects;
  /**
   * Animated splash art object.
   */
  public Splash splash;
  /**
   * Credits screen.
   */
  public Credits credits;
  /**
   * Volume control of introPlayer, taken in the constructor only when the intro music is started;
   * volumeLevel keeps the level it had at that moment.
   */
  public VolumeControl volumeControl;
  /**
   * Shared by every effect sound: each trigger in updateBear, updateGull, updatePlane and
   * updateWater points it at the control of the player it is about to start and sets that player's
   * level.
   */
  public VolumeControl actionVolume;
  public int volumeLevel;
  public boolean isTestMode;
  /**
   * Set by renderFrame when the cycle picks the plane and cleared by updatePlane when the plane's
   * z falls to 1000; while set, the plane is moved and drawn each frame.
   */
  public boolean isPlaneActive;
  /**
   * Set by renderFrame when the cycle picks the gull and cleared by updateGull after the last of
   * its 21 path entries.
   */
  public boolean isGullActive;
  /**
   * True while the splash animation is drawn over the scene; only resetCycle clears it.
   */
  public boolean isSplashShown;
  /**
   * True while no gull, plane or splash event runs; renderFrame starts the next event once
   * cycleDelay has passed since cycleStartTime.
   */
  public boolean isCycleReady = true;
  /**
   * Chooses which of the two ice floe figures is drawn; updateIce toggles it each time the floe's
   * offset passes 3400.
   */
  public boolean isFirstIce = true;
  /**
   * Zoom flags read by renderFrame; advanceAction sets them by action number and updateZoom clears
   * them when the eye distance reaches 1300 or 1200.
   */
  public boolean isZoomingIn;
  public boolean isZoomingOut;
  /**
   * Index of the last cycle event: 0 gull, 1 plane, 2 splash. renderFrame increments it before
   * use, so the random start in the constructor makes the first event random.
   */
  public int sequenceIndex;
  public Random random;
  /**
   * Starts at 0 and is not set in the constructor, so the first renderFrame already sees more than
   * cycleDelay elapsed and starts an event at once.
   */
  private long cycleStartTime;
  /**
   * Resource paths handed to sound.load in the constructor.
   */
  public String introMidi = "/sound/intro.mid";
  public String seaMidi = "/sound/sea.mid";
  public String gullWav = "/sound/gull.wav";
  public String sneezeAmr = "/sound/sneeze.amr";
  public String splashMp3 = "/sound/watersplash.mp3";
  public String kiiaaMp3 = "/sound/kiiaa.mp3";
  public String planeMidi = "/sound/plane.mid";
  /**
   * Music player started at startup and closed after the credits.
   */
  public Player introPlayer;
  /**
   * Players read here only for their state and volume controls; the constructor dereferences
   * introPlayer right after the sound.load calls, so it must be set by then.
   */
  public Player seaPlayer;
  public Player gullPlayer;
  public Player sneezePlayer;
  public Player kiiaaPlayer;
  public Player splashPlayer;
  public Player planePlayer;
  public Player currentPlayer;
  public int juiceTimeout;
  public int introDelay;
  public int outroDelay;
  public int cycleDelay;
  public int splashDuration;
  /**
   * Frame step of the bear's action animation;
   * adjusted by the effects object every frame.
   */
  public int frameStep;
  public int creditsDelay;
  private long splashStartTime;
  /**
   * Set by renderFrame once splashDuration has passed since the splash started; resetCycle clears
   * it.
   */
  public boolean splashDone;
  /**
   * When set, the next renderFrame calls resetCycle before the splash would be painted, so the
   * splash ends without a last paint.
   */
  public boolean pendingSplashExit;
  private long introStartTime;
  private long outroStartTime;
  private long creditsStartTime;
  private Image menuImage;
  /**
   * Time base for the juice timeout in updateBear; saved and restored with the other progress
   * fields and set to 0 by reset.
   */
  public long juiceStartTime;
  public int points;
  /**
   * Name of the record store that save() writes.
   */
  public static final String saveStore = "bear";
  public boolean hasJuice;
  public boolean hasGlasses;
  public boolean hasBalalaika;
  public boolean hasKimono;
  public boolean hasCdPlayer;
  public boolean hasPopMusic;
  public boolean hasRockNRoll;
  public boolean hasHipHop;
  public boolean hasJackson;
  public boolean hasBest;
  public boolean isSoundOn;
  public boolean isEffectsOn;
  /**
   * Bear action numbers played in order by advanceAction; after a stage change puts a new list
   * here, selectAction must run to pick a valid starting index.
   */
  public int[] actionList;
  /**
   * Candidate start indexes into actionList for the first weighted selectAction; each value must
   * be below actionList's length.
   */
  public int[] actionWeights;
  /**
   * idleStarted lets only the first pick from the idle list start at its last entry; isFirstAction
   * lets only the first other pick use actionWeights.
   */
  public boolean idleStarted = false;
  public boolean isFirstAction = true;
  /**
   * Modes for showStage: updateBear uses stageJuiceOver when the juice runs out, and the
   * constructor uses stageGlasses when juice and glasses are both owned.
   */
  public int stageGlasses = 1;
  public int stageJuice = 2;
  public int stageJuiceOver = 3;
  public int stageCdPlayer = 5;
  /**
   * Vertical bob offsets, 29 entries indexed by bobIndex from 0 to 28; bobDirection tells whether
   * bobIndex is rising.
   */
  private int[] bobTable;
  private int bobIndex;
  private boolean bobDirection;
  /**
   * Pairs of gull action table name and a speed string; the speed is parsed with Integer.parseInt
   * and divides the frame count in updateGull.
   */
  private String[][] gullActionNames;
  /**
   * Route of the gull: updateGull spends 60 frames applying each entry, then one frame stepping to
   * the next, and ends the gull event after the last of the 21 entries.
   */
  private GullPath[] gullPath;
  private Image introImage;
  private Image creditsImage;
  /**
   * Screen flags; keyPressed and the finish and paint methods move through intro, outro and
   * credits, then between menu, about and help.
   */
  boolean introActive;
  boolean outroActive;
  boolean creditsActive;
  boolean menuActive;
  boolean aboutActive;
  boolean helpActive;
  /**
   * Static, so they are shared by every instance of this class; release disposes and nulls them,
   * after which isLoaded returns false.
   */
  private static Texture[] bearTextures;
  private static Texture bearTexture;
  private static Texture gullTexture;
  private static Texture bottleTexture;
  private static Texture icebergTexture;
  private static Texture iceTexture;
  private static Texture waterTexture;
  private static Texture skyTexture;
  private static Texture sphereTexture;
  private static Figure bearFigure;
  private static Figure cessnaFigure;
  private static Figure gullFigure;
  private static Figure icebergFigure;
  private static Figure iceFigure;
  private static Figure ice2Figure;
  /**
   * Primitive command given to every renderPrimitives call for the sky and water, each call
   * drawing one primitive from four vertices.
   */
  private final int quadCommand = 67121152;
  /**
   * Four corners of the sky backdrop as x, y, z triples, all at z -3200; the top edge is not
   * level, its right corner being at y 2000 and its left at 1770.
   */
  private int[] skyVertices = {
          -1430, -140, -3200,
          1430, -140, -3200,
          1430, 2000, -3200,
          -1430, 1770, -3200
  };
  /**
   * Texture u, v pairs for the sky corners in the same corner order; updateSky shifts the u values
   * to scroll the sky.
   */
  private int[] skyUv = {
          0, 64,
          86, 64,
          86, 0,
          0, 0
  };
  /**
   * Six water quads of four x, y, z corners each: A, B and C form the near row from z 300 to 1400,
   * and D, E and F the far row from 1400 to 2700, each row as centre, right and left pieces.
   * Neighbours share corners, such as A's top edge at z 1400 being D's bottom edge, so moving one
   * corner needs its matching corner moved too.
   */
  private int[] waterVerticesA = {
          -500, 70, 1400,
          500, 70, 1400,
          500, -70, 300,
          -500, -70, 300
  };
  private int[] waterVerticesB = {
          500, 70, 1400,
          1500, 70, 1400,
          1400, -80, 100,
          500, -70, 300
  };
  private int[] waterVerticesC = {
          -1500, 70, 1400,
          -500, 70, 1400,
          -500, -70, 300,
          -1400, -80, 100
  };
  private int[] waterVerticesD = {
          -500, 200, 2700,
          500, 200, 2700,
          500, 70, 1400,
          -500, 70, 1400
  };
  private int[] waterVerticesE = {
          500, 200, 2700,
          1700, 200, 2700,
          1500, 70, 1400,
          500, 70, 1400
  };
  private int[] waterVerticesF = {
          -1700, 200, 2700,
          -500, 200, 2700,
          -500, 70, 1400,
          -1500, 70, 1400
  };
  /**
   * Shared by all six water quads, so updateWater rewrites it once per frame to animate them
   * together.
   */
  private int[] waterUv = {
          0, 64,
          64, 64,
          64, 0,
          0, 0
  };
  /**
   * One normal and one colour for the single primitive in each renderPrimitives call.
   */
  private int[] quadNormals = {0, 0, 1};
  private int[] quadColors = {0};
  /**
   * bearActions holds the bear's actions by number; gullActions holds the currently loaded gull
   * table, which updateGull reads as action 0.
   */
  private static ActionTable bearActions;
  private static ActionTable gullActions;
  /**
   * Playback position within currentAction, advanced by frameStep each frame and wrapped in
   * updateBear; selectAction sets it to 0.
   */
  public static int frameTime;
  /**
   * Position of currentAction within actionList; actionLength is the frame count of currentAction.
   */
  public static int actionIndex;
  public static int currentAction;
  public static int actionLength;
  /**
   * gullFrame is the position in the gull's action, currentGull the index into gullActionNames,
   * gullTimer counts frames within a path entry and gullIndex is the path entry.
   */
  private static int gullFrame;
  private static int currentGull;
  private static int gullSpeed;
  private static int gullTimer;
  private static int gullIndex;
  private boolean skyFlip;
  /**
   * Eye z of the main camera, moved by updateZoom between 1200 and 1300 in steps of 4.
   */
  private int cameraDistance;
  private Vector3D cameraEye;
  private Vector3D cameraTarget;
  private Vector3D cameraUp;
  private int cameraFov;
  /**
   * Plane position; updatePlane moves x by +20 and z by -23 each frame and restores these starting
   * values when the flight ends.
   */
  private int planeX;
  private int planeY;
  private int planeZ;
  private Vector3D planePos;
  private Vector3D planeTarget;
  private Vector3D planeUp;
  private int planeFov;
  private Vector3D skyEye;
  private Vector3D skyTarget;
  private Vector3D skyUp;
  /**
   * Gull position, moved by the path deltas and restored to these starting values after the last
   * path entry.
   */
  private int gullX;
  private int gullY;
  private int gullZ;
  private Vector3D gullPos;
  private Vector3D gullTarget;
  private Vector3D gullUp;
  private int gullFov;
  /**
   * Amount subtracted from the floe's x translation; updateIce raises it by 4 per frame.
   */
  private int iceOffset;
  private Vector3D iceEye;
  private Vector3D iceTarget;
  private Vector3D iceUp;
  private Vector3D lightDir;
  private int lightDistance;
  private int lightRange;
  private Light light;
  /**
   * Work matrices rebuilt every frame; zTrans ends up holding the bear's yaw and bob and is then
   * reused by updateGull and updateIce.
   */
  private AffineTrans rotX;
  private AffineTrans rotY;
  private AffineTrans rotZ;
  private AffineTrans combinedRot;
  private AffineTrans lookTrans;
  private AffineTrans xTrans;
  private AffineTrans yTrans;
  private AffineTrans zTrans;
  private AffineTrans bearTrans;
  private AffineTrans viewTrans;
  private AffineTrans gullRotX;
  private AffineTrans gullRotY;
  private AffineTrans gullTrans;
  private AffineTrans gullCam;
  private AffineTrans skyTrans;
  private AffineTrans planeTrans;
  private AffineTrans planeRotY;
  private AffineTrans planeLook;
  private AffineTrans iceTrans;
  private AffineTrans iceLook;
  /**
   * Yaw applied to both the bear and the water; it is only read here.
   */
  private int bearYaw;
  private int gullYaw;
  /**
   * One layout per group: bearLayout serves both the bear and the iceberg, and all layouts get the
   * same near, far and field-of-view values in the constructor.
   */
  private FigureLayout bearLayout;
  private FigureLayout planeLayout;
  private FigureLayout gullLayout;
  private FigureLayout skyLayout;
  private FigureLayout iceLayout;
  private FigureLayout waterLayout;
  /**
   * shadowEffect draws the water and every figure with the sphere map, light and transparency;
   * skyEffect draws only the sky, without transparency.
   */
  private Effect3D shadowEffect;
  private Effect3D skyEffect;
  private Graphics3D renderer3d;
  /**
   * Cell of the water animation, column 0 to 4 and row 0 to 3, advanced by updateWater.
   */
  int waterColumn;
  int waterRow;

  /**
   * Creates main canvas.
   *
   * Initializes Players, texture and model objects,
   * main action lists and 3D scene layout and
   * parameters.
   *
   * @param application the parent MIDlet
   */
  public BearCanvas(SmartBear application)
  {
    // Passing false keeps key events delivered to keyPressed and keyRepeated as well as latched
    // for getKeyStates.
    super(false);
    // All times are in milliseconds; 43200000 ms is 12 hours. cycleDelay is the pause before
    // every cycle event, not only the gull.
    juiceTimeout = 43200000;
    introDelay = 9000;
    outroDelay = 3000;
    cycleDelay = 15000;
    splashDuration = 50000;
    frameStep = 96000;
    creditsDelay = 4000;
    bobTable = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 14, 13, 12, 11, 10, 9, 8, 6, 5, 4, 3, 2, 1, 0};
    bobIndex = 0;
    bobDirection = false;
    gullActionNames = new String[][]{{"gull_fly", "15"}, {"gull_mid1", "10"}, {"gull_plane", "10"}, {"gull_mid2", "10"}};
    // updateGull adds an entry's deltas to the gull position on each of its 60 moving frames, so
    // an entry's total movement is 60 times its deltas.
    gullPath = new GullPath[]{
            new GullPath(new Vector3D(0, 0, 0), 0, 1024, 0, 0),
            new GullPath(new Vector3D(12, 0, 0), 0, 1024, 0, 0),
            new GullPath(new Vector3D(11, 0, 0), 0, 1024, 0, 2),
            new GullPath(new Vector3D(10, 0, -6), 0, 1536, 0, 0),
            new GullPath(new Vector3D(5, 0, -8), 0, 2048, 256, 2),
            new GullPath(new Vector3D(-5, 0, -6), 0, 2560, 128, 0),
            new GullPath(new Vector3D(-9, 0, -4), 0, 3072, 0, 2),
            new GullPath(new Vector3D(-9, 0, 4), 0, 3584, 0, 0),
            new GullPath(new Vector3D(-5, 0, 8), 0, 4096, 3968, 2),
            new GullPath(new Vector3D(5, 0, 8), 0, 512, 3968, 0),
            new GullPath(new Vector3D(9, 0, 6), 0, 1024, 0, 2),
            new GullPath(new Vector3D(9, 0, -6), 0, 1536, 0, 0),
            new GullPath(new Vector3D(5, 0, -8), 0, 2048, 256, 2),
            new GullPath(new Vector3D(-5, 0, -8), 0, 2560, 128, 0),
            new GullPath(new Vector3D(-9, 0, -4), 0, 3072, 0, 2),
            new GullPath(new Vector3D(-9, 0, 4), 0, 3584, 0, 0),
            new GullPath(new Vector3D(-5, 0, 8), 0, 4096, 3968, 2),
            new GullPath(new Vector3D(6, 0, 8), 0, 512, 3968, 0),
            new GullPath(new Vector3D(10, 0, 6), 0, 1024, 0, 2),
            new GullPath(new Vector3D(11, 0, 0), 0, 1024, 0, 0),
            new GullPath(new Vector3D(13, 0, 0), 0, 1024, 0, 2),
    };
    // Starting at true means the first updateSky flips it to false and skips, so the sky scrolls
    // from the second frame on.
    skyFlip = true;
    cameraDistance = 1200;
    cameraEye = new Vector3D(0, 360, cameraDistance);
    cameraTarget = new Vector3D(0, 0, -4096);
    cameraUp = new Vector3D(0, 4096, 0);
    cameraFov = 512;
    planeX = -1900;
    planeY = -800;
    planeZ = 3800;
    // Built with the camera's z here, but updatePlane rebuilds planePos from planeZ before it is
    // used.
    planePos = new Vector3D(planeX, planeY, cameraDistance);
    planeTarget = new Vector3D(0, 0, -4096);
    planeUp = new Vector3D(0, 4096, 0);
    planeFov = 512;
    skyEye = new Vector3D(0, 0, 194);
    skyTarget = new Vector3D(0, 0, -4096);
    skyUp = new Vector3D(0, 4096, 0);
    gullX = -1500;
    gullY = -800;
    gullZ = 3300;
    gullPos = new Vector3D(gullX, gullY, gullZ);
    gullTarget = new Vector3D(0, 0, -4096);
    gullUp = new Vector3D(0, 4096, 0);
    gullFov = 512;
    iceOffset = 0;
    iceEye = new Vector3D(-1700, 560, 3200);
    iceTarget = new Vector3D(0, -400, -4096);
    iceUp = new Vector3D(0, 4096, 0);
    lightDir = new Vector3D(-146, 300, 439);
    lightDistance = 3730;
    lightRange = 1850;
    light = new Light(lightDir,lightDistance,lightRange);
    bearYaw = 2048;
    gullYaw = 0;
    waterColumn = 0;
    waterRow = 0;
    midlet = application;
    setFullScreenMode(true);
    // Taken after setFullScreenMode, which may give the canvas a new off-screen buffer.
    screenGraphics = getGraphics();
    random = new Random();
    sequenceIndex = random.nextInt(3);
    effects = new Effects();
    stages = new ActionStages(this);
    sound = new SoundManager(this,stages);
    menu = new GameMenu(this,sound);
    credits = new Credits(this);
    try
    {
      // The intro image is drawn into the off-screen buffer without a flush, and the intro timer
      // starts right after.
      introImage = Image.createImage("/bear/intro.png");
      this.screenGraphics.drawImage(introImage, 0, 0, 0);
      introStartTime = System.currentTimeMillis();
      creditsImage = Image.createImage("/bear/JavaPowered.png");
      menuImage = Image.createImage("/bear/menu.png");
      introActive = true;
      outroActive = false;
      creditsActive = false;
      menuActive = false;
      aboutActive = false;
      helpActive = false;
      // reset() also loads an iceberg figure through reloadIceberg, before icebergTexture is
      // loaded. The figure loads below dispose and replace it.
      reset();
      // restore runs after reset, so saved values override reset's defaults, and the defaults
      // remain when no record exists.
      restore();
      this.intro = new Intro(this);
      icebergTexture = loadTexture("/bear/iceberg.bmp", true);
      iceTexture = loadTexture("/bear/ice.bmp", true);
      bearTexture = loadTexture("/bear/bear.bmp", true);
      bottleTexture = loadTexture("/bear/empty_bottle.bmp", true);
      gullTexture = loadTexture("/bear/gull.bmp", true);
      waterTexture = loadTexture("/bear/water.bmp", true);
      skyTexture = loadTexture("/bear/sky.bmp", true);
      // false marks the sphere texture as an environment map; shadowEffect uses it below.
      sphereTexture = loadTexture("/bear/sphere.bmp", false);
      // The bear figure takes this two-entry array, the bear texture and the bottle texture,
      // through setTexture.
      bearTextures = new Texture[2];
      bearTextures[0] = bearTexture;
      bearTextures[1] = bottleTexture;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    try
    {
      // Replaces the figure reset loaded, now that hasCdPlayer holds its restored value. The
      // setTexture calls below are outside these try blocks, so they need every figure and texture
      // loaded.
      if (icebergFigure != null)
      {
        icebergFigure.dispose();
      }
      if (hasCdPlayer)
      {
        icebergFigure = loadFigure("/bear/iceberg_music.mbac");
      }
      else
      {
        icebergFigure = loadFigure("/bear/iceberg.mbac");
      }
      bearFigure = loadFigure("/bear/bear.mbac");
      cessnaFigure = loadFigure("/bear/cessna.mbac");
      gullFigure = loadFigure("/bear/gull.mbac");
      iceFigure = loadFigure("/bear/ice_1.mbac");
      ice2Figure = loadFigure("/bear/ice_2.mbac");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    bearFigure.setTexture(bearTextures);
    cessnaFigure.setTexture(bearTexture);
    gullFigure.setTexture(gullTexture);
    icebergFigure.setTexture(icebergTexture);
    iceFigure.setTexture(iceTexture);
    ice2Figure.setTexture(iceTexture);
    try
    {
      // Frees memory before the action tables are loaded.
      System.gc();
      bearActions = loadActions("/bear/bear.mtra");
      gullActions = loadActions("/bear/gull_fly.mtra");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    // This must come after bearActions is loaded, because selectAction reads frame counts from it.
    // With juice and glasses the glasses stage is used; otherwise the stages object chooses.
    if (hasJuice & hasGlasses)
    {
      showStage(stageGlasses);
    }
    else
    {
      showStages();
    }
    shadowEffect  = new Effect3D();
    shadowEffect.setShadingType(0);
    shadowEffect.setSphereTexture(sphereTexture);
    shadowEffect.setLight(light);
    shadowEffect.setTransparency(true);
    skyEffect  = new Effect3D();
    skyEffect.setShadingType(0);
    skyEffect.setTransparency(false);
    rotX = new AffineTrans();
    rotY = new AffineTrans();
    rotZ = new AffineTrans();
    combinedRot = new AffineTrans();
    lookTrans = new AffineTrans();
    xTrans = new AffineTrans();
    yTrans = new AffineTrans();
    zTrans = new AffineTrans();
    bearTrans = new AffineTrans();
    viewTrans = new AffineTrans();
    gullRotX = new AffineTrans();
    gullRotY = new AffineTrans();
    gullTrans = new AffineTrans();
    gullCam = new AffineTrans();
    skyTrans = new AffineTrans();
    planeTrans = new AffineTrans();
    planeRotY = new AffineTrans();
    planeLook = new AffineTrans();
    iceTrans = new AffineTrans();
    iceLook = new AffineTrans();
    waterLayout = new FigureLayout();
    // Each layout projects around the screen centre; the size is read once here, and sizeChanged
    // does not touch the layouts.
    waterLayout.setPerspective(1, 4096, cameraFov);
    waterLayout.setCenter(getWidth() / 2, getHeight() / 2);
    bearLayout = new FigureLayout();
    bearLayout.setPerspective(1, 4096, cameraFov);
    bearLayout.setCenter(getWidth() / 2, getHeight() / 2);

    planeLayout = new FigureLayout();
    planeLayout.setPerspective(1, 4096, planeFov);
    planeLayout.setCenter(getWidth() / 2, getHeight() / 2);
    gullLayout = new FigureLayout();
    gullLayout.setPerspective(1, 4096, gullFov);
    gullLayout.setCenter(getWidth() / 2, getHeight() / 2);
    skyLayout = new FigureLayout();
    skyLayout.setPerspective(1, 4096, 512);
    skyLayout.setCenter(getWidth() / 2, getHeight() / 2);
    iceLayout = new FigureLayout();
    iceLayout.setPerspective(1, 4096, 512);
    iceLayout.setCenter(getWidth() / 2, getHeight() / 2);
    currentGull = 0;
    // Starts at the speed of entry 0, the gull_fly action, which is the table loaded above.
    gullSpeed = Integer.parseInt(gullActionNames[0][1]);
    sound.load(introMidi);
    sound.load(seaMidi);
    sound.load(gullWav);
    sound.load(sneezeAmr);
    sound.load(kiiaaMp3);
    sound.load(splashMp3);
    sound.load(planeMidi);
    // reset() already sets isSoundOn; this sets it again for points 0 without glasses.
    if (points == 0 & !hasGlasses)
    {
      isSoundOn = true;
    }
    // Intro music starts only if its player is prefetched and sound is on; its volume control and
    // level are kept in the fields.
    if ((introPlayer.getState() == Player.PREFETCHED) & isSoundOn)
    {
      volumeControl = (VolumeControl) introPlayer.getControl("VolumeControl");
      volumeLevel = volumeControl.getLevel();
      sound.play(introPlayer);
      currentPlayer = introPlayer;
    }
    splash = new Splash(this);
  }

  /**
   * Returns the Graphics3D instance.
   *
   * @return the Graphics3D reference.
   */
  private Graphics3D getRenderer3d()
  {
    // Created on first use and kept, so every frame binds the same Graphics3D.
    if (renderer3d == null)
    {
      renderer3d = new Graphics3D();
    }
    return renderer3d;
  }

    /**
     * The main rendering method.
     *
     * Renders the scene every frame.
     * First, calls the necessary update methods
     * if required, then binds 3D graphics,
     * assigns transformation matrices and renders
     * the figures.
     *
     * Also manages the splash cycle and paints the
     * effects.
     */
    synchronized  void renderFrame() {
      Graphics3D renderer = this.getRenderer3d();
      // Zoom is stepped first, so this frame's eye position is used when updateBear builds the
      // view.
      if (isZoomingOut | isZoomingIn)
      {
        updateZoom();
      }
      // updateBear must come before updateGull and updateIce: it rebuilds zTrans, whose bob offset
      // they multiply in.
      updateBear();
      if (isGullActive)
      {

        updateGull();
      }
      if (isPlaneActive)
      {
        updatePlane();
      }

          updateWater();

      updateSky();
      updateIce();
      try
      {
        // Everything between bind and release goes to the off-screen buffer; if anything throws,
        // the exception is printed and the 2D overlays below are still drawn.
        renderer.bind(screenGraphics);
        // The sky is sent first and the ice last; every figure and water quad uses shadowEffect.
        renderer.renderPrimitives(skyTexture, 0, 0, skyLayout, skyEffect, quadCommand, 1, skyVertices, quadNormals, skyUv, quadColors);
        renderer.renderPrimitives(waterTexture, 0, 0, waterLayout, shadowEffect, quadCommand, 1, waterVerticesA, quadNormals, waterUv, quadColors);
        renderer.renderPrimitives(waterTexture, 0, 0, waterLayout, shadowEffect, quadCommand, 1, waterVerticesB, quadNormals, waterUv, quadColors);
        renderer.renderPrimitives(waterTexture, 0, 0, waterLayout, shadowEffect, quadCommand, 1, waterVerticesC, quadNormals, waterUv, quadColors);
        renderer.renderPrimitives(waterTexture, 0, 0, waterLayout, shadowEffect, quadCommand, 1, waterVerticesD, quadNormals, waterUv, quadColors);
        renderer.renderPrimitives(waterTexture, 0, 0, waterLayout, shadowEffect, quadCommand, 1, waterVerticesE, quadNormals, waterUv, quadColors);
        renderer.renderPrimitives(waterTexture, 0, 0, waterLayout, shadowEffect, quadCommand, 1, waterVerticesF, quadNormals, waterUv, quadColors);
        renderer.renderFigure(bearFigure, 0, 0, bearLayout,shadowEffect);
        if (isPlaneActive)
        {
          renderer.renderFigure(cessnaFigure, 0, 0, planeLayout,shadowEffect);
        }
        if (isGullActive)
        {
          renderer.renderFigure(gullFigure, 0, 0, gullLayout,shadowEffect);
        }
        // The iceberg uses the bear's layout, so it follows the same camera, yaw and bob.
        renderer.renderFigure(icebergFigure, 0, 0, bearLayout,shadowEffect);
        if (isFirstIce)
        {
          renderer.renderFigure(iceFigure, 0, 0, iceLayout,shadowEffect);
        }
        else
        {
          renderer.renderFigure(ice2Figure, 0, 0, iceLayout,shadowEffect);
        }
        renderer.flush();
        renderer.release(screenGraphics);
      }
      catch (Throwable ex)
      {
        ex.printStackTrace();
      }
      // Starts the next event in the fixed order gull, plane, splash once cycleDelay has passed,
      // and isCycleReady stays false until that event ends. Example: sequenceIndex 2 becomes 3,
      // wraps to 0, and the gull flies.
      if (isCycleReady)
      {
        if (System.currentTimeMillis() - cycleStartTime > cycleDelay)
        {
          isCycleReady = false;
          sequenceIndex += 1;
          if (sequenceIndex > 2)
          {
            sequenceIndex = 0;
          }
          switch (sequenceIndex)
          {
            case 0:
              isGullActive = true;
              break;
            case 1:
              isPlaneActive = true;
              break;
            case 2:
              isSplashShown = true;
              // A fresh Splash is made for each splash event; resetCycle drops it again.
              splash = new Splash(this);
              splashStartTime = System.currentTimeMillis();
              break;
          }
        }
      }
      if (pendingSplashExit)
      {
        resetCycle();
        pendingSplashExit = false;
      }
      if (isSplashShown)
      {
        if (System.currentTimeMillis() - splashStartTime > splashDuration)
        {
          splashDone = true;
        }
        splash.update();
        splash.paint(screenGraphics, 0, 0);
      }
      // effects.update runs after updateBear has read effects.frameAdvance, so the bear's step
      // uses the previous frame's advance; failures from the effects are ignored.
      try
      {
        effects.update();
      }
      catch (Exception e)
      {
      }
      if(isEffectsOn) {
          try {
                effects.paint(screenGraphics);
          } catch (Exception e) {
          }
      }

      // When a player exists, the menu label is hidden while it plays and also during action 27 up
      // to frameTime 21400000; with no player the label is always drawn.
      if (sound.activePlayer != null)
      {
        if (sound.activePlayer.getState() != Player.STARTED && !(currentAction == 27 & frameTime <= 21400000))
        {
          screenGraphics.drawImage(menuImage, 4, screenGraphics.getClipHeight() - 2,Graphics.BOTTOM | Graphics.LEFT);
        }
      }
      else
      {
        screenGraphics.drawImage(menuImage, 4, screenGraphics.getClipHeight() - 2,Graphics.BOTTOM | Graphics.LEFT);
      }
      // The loop flushes the frame once this returns: flushing waits for the host's event thread,
      // which may itself wait for this canvas in getKeyStates.
    }


  /**
   * Animates the bear model.
   *
   * Runs constantly and manages applying the
   * avatar's actions and corresponding transformations.
   */
  private void updateBear()
  {
    // bobIndex bounces between the ends: it rises from 1 to 28, then falls from 27 to 0, and the
    // direction is turned at each end before stepping.
    if ((bobDirection & bobIndex == 28))
    {
      bobDirection = false;
    }
    if (!bobDirection & bobIndex == 0)
    {
      bobDirection = true;
    }
    if (bobDirection)
    {
      bobIndex += 1;
    }
    else
    {
      bobIndex -= 1;
    }
    // All matrices are reset first, so nothing accumulates between frames; the zero rotations
    // leave only the yaw.
    xTrans.setIdentity();
    yTrans.setIdentity();
    zTrans.setIdentity();
    viewTrans.setIdentity();
    bearTrans.setIdentity();
    xTrans.rotationX(0);
    yTrans.rotationY(bearYaw);
    zTrans.rotationZ(0);
    yTrans.mul(xTrans);
    zTrans.mul(yTrans);
    // The table value is added while bobIndex rises and subtracted while it falls. Since the table
    // climbs from 0 to 14 and back to 0, the bear rises through +1 to +14 to 0, then sinks through
    // -1 to -14 to 0: one 56-frame cycle.
    if (bobDirection)
    {
      zTrans.m13 = (zTrans.m13 + bobTable[bobIndex]);
    }
    else
    {
      zTrans.m13 = (zTrans.m13 - bobTable[bobIndex]);
    }
    viewTrans.lookAt(cameraEye, cameraTarget, cameraUp);
    bearTrans.mul(viewTrans, zTrans);
    bearLayout.setAffineTrans(bearTrans);
    // The water gets the same yaw and camera as the bear but no bob, through its own matrices.
    rotX.setIdentity();
    rotY.setIdentity();
    rotZ.setIdentity();
    lookTrans.setIdentity();
    combinedRot.setIdentity();
    rotX.rotationX(0);
    rotY.rotationY(bearYaw);
    rotZ.rotationZ(0);
    rotY.mul(rotX);
    rotZ.mul(rotY);
    lookTrans.lookAt(cameraEye, cameraTarget, cameraUp);
    combinedRot.mul(lookTrans, rotZ);
    waterLayout.setAffineTrans(combinedRot);
    long elapsed = 0L;
    if (hasGlasses)
    {
      elapsed = System.currentTimeMillis() - juiceStartTime;
    }
    // frameStep is recomputed every frame as the base step plus the effects' advance, and
    // frameTime moves by it.
    frameStep = Effects.BASE_STEP + effects.frameAdvance;
    frameTime += frameStep;
    if (isSoundOn)
    {
      // Each sound trigger is a window that starts at a frame time threshold and ends frameStep
      // plus a margin later, so a step of frameStep cannot jump over it; the triggers apply only
      // with sound on.
      if (currentAction == 43 && (frameTime >= 2621500 & frameTime < 2622000 + frameStep))
      {
        queueAction();
      }
      if (currentAction == 26)
      {
        if (frameTime >= 4500000 & frameTime < 4501000 + frameStep)
        {
          queueAction();
        }
        if (frameTime >= 31460000 & frameTime < 31461000 + frameStep)
        {
          sound.stop();
        }
      }
      if (currentAction == 27)
      {
        // After frameTime wraps to 0, the next frame checks it at frameStep, which lies in this
        // window, so action 27 queues its sound on its first frame.
        if (frameTime >= 0 & frameTime < frameStep + 10000)
        {
          queueAction();
        }
        if ((frameTime >= 19000000 & frameTime < 19001000 + frameStep) && gullPlayer.getState() == Player.PREFETCHED)
        {
          actionVolume = (VolumeControl) gullPlayer.getControl("VolumeControl");
          actionVolume.setLevel(75);
          sound.play(gullPlayer);
        }
        if (frameTime >= 21300000 & frameTime < 21301000 + frameStep)
        {
          queueAction();
        }
      }
      // The same cry starts partway through actions 3, 10 and 24, but only while its player is
      // prefetched.
      if ((currentAction == 3 | currentAction == 10 | currentAction == 24) & (frameTime >= 4260000) & (frameTime < 4270000 + frameStep))
      {
        if (kiiaaPlayer.getState() == Player.PREFETCHED)
        {
          actionVolume = (VolumeControl) kiiaaPlayer.getControl("VolumeControl");
          actionVolume.setLevel(80);
          sound.play(kiiaaPlayer);
        }
      }
      if ((currentAction == 16 & frameTime > 11070000) & frameTime < 11071000 + frameStep)
      {
        if (splashPlayer.getState() == Player.PREFETCHED)
        {
          sound.play(splashPlayer);
        }
      }
      if ((currentAction == 28 & frameTime >= 2950000) & frameTime < 2951000 + frameStep)
      {
        queueAction();
      }
      if ((currentAction == 29 & frameTime >= 1310000) & frameTime < 1311000 + frameStep)
      {
        queueAction();
      }
      if ((currentAction == 10 & frameTime >= 1310000) & frameTime < 1311000 + frameStep)
      {
        stopSound();
      }
    }
    // When frameTime passes the action's frame count it wraps to 0 and the next action is chosen;
    // the posture set below then shows the new action at frame 0.
    if (frameTime > bearActions.getNumFrames(currentAction))
    {
      frameTime = 0;
      // elapsed stays 0 unless the glasses are bought. So the 43200000 ms (12 hour) timeout
      // applies only with glasses and juice.
      if (elapsed >= juiceTimeout & hasJuice)
      {
        // With glasses these actions, and action 20 while a player exists, keep going after the
        // timeout: 28 switches to stage 7 and the others advance normally. Any other action ends
        // the juice and switches to stageJuiceOver.
        if (hasGlasses & (currentAction == 12 | currentAction == 13 | currentAction == 17 | currentAction == 15 | currentAction == 27 | currentAction == 28 | currentAction == 29 | currentAction == 30 | currentAction == 31 | currentAction == 32 | currentAction == 33 | currentAction == 34 | currentAction == 35 | currentAction == 36 | currentAction == 37 | currentAction == 38 | currentAction == 39 | currentAction == 40 | (currentAction == 20 & sound.activePlayer != null)))
        {
          if (currentAction == 28)
          {
            showStage(7);
          }
          else
          {
            advanceAction();
          }
        }
        else
        {
          hasJuice = false;
          showStage(stageJuiceOver);
        }
      }
      else if (currentAction == 41 | currentAction == 28 | currentAction == 5 | currentAction == 19 | currentAction == 14 & (actionList == stages.mainActions | actionList == stages.secondaryActions))
      {
        showStages();
      }
      else
      {
        advanceAction();
      }
    }
    bearFigure.setPosture(bearActions, currentAction, frameTime);
  }

  /**
   * Animates the gull model.
   *
   * Runs constantly and manages applying the
   * next action, calling animatons of every
   * frame and transformations.
   */
  private void updateGull()
  {
    // The cry plays when the yaw equals one of these two values, only with sound on and the player
    // prefetched.
    if ((isSoundOn) && ((gullYaw == 2576 | gullYaw == 3600) & gullPlayer.getState() == Player.PREFETCHED))
    {
      actionVolume = (VolumeControl) gullPlayer.getControl("VolumeControl");
      actionVolume.setLevel(75);
      sound.play(gullPlayer);
    }
    // For 60 frames per entry the gull moves and turns; on the 61st the timer resets and the next
    // entry is taken, with no movement that frame.
    if (gullTimer < 60)
    {
      gullTimer += 1;
      gullX += gullPath[gullIndex].deltaX();
      gullY += gullPath[gullIndex].deltaY();
      gullZ += gullPath[gullIndex].deltaZ();
      gullRotX.rotationX(gullPath[gullIndex].rotationX());
      gullTrans.rotationZ(gullPath[gullIndex].rotationZ());
      // The yaw only rises, by 16 per frame up to the entry's target. The entries with target 512
      // follow ones with target 4096, so a yaw of 4096 is reset to 0 first and then needs 512 / 16
      // = 32 frames to reach 512.
      if (gullYaw == 4096 & gullPath[gullIndex].targetYaw() == 512)
      {
        gullYaw = 0;
      }
      if (gullYaw < gullPath[gullIndex].targetYaw())
      {
        gullRotY.rotationY(gullYaw += 16);
        if (gullYaw > gullPath[gullIndex].targetYaw())
        {
          gullYaw = gullPath[gullIndex].targetYaw();
        }
      }
      gullRotY.mul(gullRotX);
      gullTrans.mul(gullRotY);
    }
    else
    {
      gullTimer = 0;
      gullIndex += 1;
      // 21 is the length of gullPath; after the last entry the gull returns to its start, its
      // event ends and the cycle timer restarts.
      if (gullIndex == 21)
      {
        gullIndex = 0;
        gullFrame = 0;
        gullX = -1500;
        gullY = -800;
        gullZ = 3300;
        isGullActive = false;
        isCycleReady = true;
        cycleStartTime = System.currentTimeMillis();
      }
    }
    // The gull is placed by looking from its own position toward the fixed target, then applying
    // the bear's bob matrix and the gull's own rotations.
    gullPos = new Vector3D(gullX, gullY, gullZ);
    gullCam.setIdentity();
    gullCam.lookAt(gullPos, gullTarget, gullUp);
    gullCam.mul(gullCam, zTrans);
    gullCam.mul(gullCam, gullTrans);
    gullLayout.setAffineTrans(gullCam);
    // Each frame adds a 1/gullSpeed share of the frame count, so a loop takes about gullSpeed
    // frames. Example: speed 15 with a count that divides evenly reaches the count after 15
    // additions and exceeds it after 16.
    gullFrame += gullActions.getNumFrames(0) / gullSpeed;
    if (gullFrame > gullActions.getNumFrames(0))
    {
      gullFrame = 0;
      // The gull's table changes only at the end of a loop, so a new target action waits for the
      // current loop to finish.
      if (gullPath[gullIndex].targetGull() != currentGull)
      {
        setGullAction(gullPath[gullIndex].targetGull());
      }
    }
    gullFigure.setPosture(gullActions, 0, gullFrame);
    gullPos = null;
  }

  /**
   * Animates the plane model.
   *
   * Runs constantly.
   */
  private void updatePlane()
  {
    // The engine sound starts only when no other sound player is playing, and is tried again each
    // frame while its player stays prefetched.
    if ((isSoundOn) && (planePlayer.getState() == Player.PREFETCHED))
    {
      actionVolume = (VolumeControl) planePlayer.getControl("VolumeControl");
      actionVolume.setLevel(100);
      if (sound.activePlayer != null)
      {
        if (sound.activePlayer.getState() != Player.STARTED)
        {
          sound.play(planePlayer);
        }
      }
      else
      {
        sound.play(planePlayer);
      }
    }
    // z falls from 3800 by 23 per frame, so it first reaches 1000 or less after 122 frames (3800 -
    // 122*23 = 994); that frame resets the plane and ends its event.
    planeX += 20;
    planeZ -= 23;
    if (planeZ <= 1000)
    {
      planeX = -1900;
      planeZ = 3800;
      isPlaneActive = false;
      isCycleReady = true;
      cycleStartTime = System.currentTimeMillis();
    }
    planePos = new Vector3D(planeX, planeY, planeZ);
    planeTrans.setIdentity();
    planeRotY.setIdentity();
    planeLook.setIdentity();
    planeLook.lookAt(planePos, planeTarget, planeUp);
    planeRotY.rotationY(3700);
    planeTrans.mul(planeLook, planeRotY);
    planeLayout.setAffineTrans(planeTrans);
    planePos = null;
  }

  /**
   * Runs the water sea music, if any,
   * and makes final calculations for
   * the water surface mesh, adjusting
   * UV coordinates of the texture.
   */
  private void updateWater()
  {
    // The sea sound follows the same rule as the plane: it starts only when no other player is
    // playing.
    if ((isSoundOn) && (seaPlayer.getState() == Player.PREFETCHED))
    {
      actionVolume = (VolumeControl) this.seaPlayer.getControl("VolumeControl");
      actionVolume.setLevel(95);
      if (sound.activePlayer != null)
      {
        if (sound.activePlayer.getState() != Player.STARTED)
        {
          sound.play(this.seaPlayer);
        }
      }
      else
      {
        sound.play(this.seaPlayer);
      }
    }


      // The UV rectangle selects a 32-by-32 cell, u from column*32 to column*32+31 and v from
      // row*32 to row*32+31, in the same corner order as the vertices. Column 4, row 3 gives u 128
      // to 159 and v 96 to 127.
      waterUv[0] = waterColumn * 32;
      waterUv[1] = waterRow * 32 + 31;
      waterUv[2] = waterColumn * 32 + 31;
      waterUv[3] = waterRow * 32 + 31;
      waterUv[4] = waterColumn * 32 + 31;
      waterUv[5] = waterRow * 32;
      waterUv[6] = waterColumn * 32;
      waterUv[7] = waterRow * 32;
      // Columns run 0 to 4 and rows 0 to 3, so the water steps one cell per frame and repeats its
      // 20 cells every 20 frames.
      if (waterColumn == 4)
      {
        waterColumn = 0;
        if (waterRow == 3)
        {
          waterRow = 0;
        }
        else
        {
          waterRow += 1;
        }
      }
      else
      {
        waterColumn += 1;
      }
  }

  /**
   * Animates the sky - scrolls the
   * sky texture once every two frames.
   */
  private void updateSky()
  {
    skyFlip = !skyFlip;
    if (skyFlip)
    {
      skyTrans.setIdentity();
      skyTrans.lookAt(skyEye, skyTarget, skyUp);
      skyLayout.setAffineTrans(skyTrans);
      skyUv[0] += 1;
      skyUv[1] = 64;
      skyUv[2] += 1;
      skyUv[3] = 64;
      skyUv[4] += 1;
      skyUv[5] = 0;
      skyUv[6] += 1;
      skyUv[7] = 0;
      // The window is 86 texels wide; its right edge starts at 86 and resets once it passes 255,
      // so one scroll lasts 170 steps, which is 340 frames.
      if (skyUv[2] > 255)
      {
        skyUv[0] = 0;
        skyUv[2] = 86;
        skyUv[4] = 86;
        skyUv[6] = 0;
      }
    }
  }

  /**
   * Moves the ice floe along and swaps
   * periodically between the two ice models.
   */
  private void updateIce()
  {
    // The floe slides by 4 per frame; on the 851st frame the offset passes 3400 (at 3404), and the
    // figures swap and the offset starts again at 0.
    iceOffset += 4;
    if (iceOffset > 3400)
    {
      isFirstIce = (!isFirstIce);
      iceOffset = 0;
      System.gc();
    }
    iceTrans.setIdentity();
    iceLook.setIdentity();
    iceLook.lookAt(iceEye, iceTarget, iceUp);
    // Multiplying in zTrans adds the bear's bob, so updateBear must already have run this frame;
    // the offset is subtracted from the x translation after the view is applied.
    iceTrans.mul(iceLook, zTrans);
    iceTrans.m03 -= iceOffset;
    iceLayout.setAffineTrans(iceTrans);
  }

  /**
   * Applies the next scheduled action
   * and enables zooming in/out of the camera.
   */
  private void advanceAction()
  {
    // While the plane is still far, z above 2400, which is its first 60 frames, and the bear is
    // not in action 4, 11 or 25, the plane may override the next action.
    if ((isPlaneActive & planeZ > 2400) && (currentAction != 4 & currentAction != 11 & currentAction != 25))
    {
      if (!hasJuice & !hasGlasses)
      {
        // Without juice or glasses the bear switches to action 4.
        currentAction = 4;
        return;
      }
      // With juice but no glasses this returns with currentAction unchanged, so the same action
      // replays from frame 0.
      if (hasJuice & !hasGlasses)
      {
        return;
      }
      // With juice and glasses, any action outside this list switches to action 25 when a sound
      // player exists but is not playing.
      if ((hasJuice & hasGlasses) && (currentAction != 12 & currentAction != 13 & currentAction != 15 & currentAction != 27
              & currentAction != 30 & currentAction != 31 & currentAction != 32 & currentAction != 36
              & currentAction != 39 & currentAction != 38 & currentAction != 40)
              && sound.activePlayer != null && sound.activePlayer.getState() != Player.STARTED)
      {
        currentAction = 25;
        actionLength = bearActions.getNumFrames(currentAction);
        return;
      }
    }
    // Otherwise the list is walked in order and wraps to its start after the last entry.
    actionIndex += 1;
    if (actionIndex == actionList.length)
    {
      actionIndex = 0;
    }
    currentAction = actionList[actionIndex];
    actionLength = bearActions.getNumFrames(currentAction);
    if ((currentAction == 27) | (currentAction == 33) | (currentAction == 34) | (currentAction == 35) | currentAction == 36 | currentAction == 37 | currentAction == 39)
    {
      isZoomingIn = true;
      isZoomingOut = false;
    }
    else
    {
      // These actions zoom back only if the eye was moved past 1200; every other action stops any
      // zoom in progress.
      if ((currentAction == 10 & cameraDistance > 1200) | (currentAction == 14 & cameraDistance > 1200) | (currentAction == 30 & cameraDistance > 1200) | (currentAction == 31 & cameraDistance > 1200) | (currentAction == 32 & cameraDistance > 1200) | (currentAction == 40 & cameraDistance > 1200))
      {
        isZoomingIn = false;
        isZoomingOut = true;
      }
      else
      {
        isZoomingIn = false;
        isZoomingOut = false;
      }
    }
  }

  /**
   * Changes the gull model's action
   * using predetermined corresponding
   * animations and actions.
   *
   * @param next the next gull action to select
   */
  private void setGullAction(int next)
  {
    // A request is replaced by an in-between action: asking for 0 after 2 gives 3, and asking for
    // 2 after 0 gives 1; the other two checks keep the request as it is.
    if (next == 0 & currentGull == 2)
    {
      next = 3;
    }
    if (next == 0 & currentGull == 3)
    {
      next = 0;
    }
    if (next == 2 & currentGull == 0)
    {
      next = 1;
    }
    if (next == 2 & currentGull == 1)
    {
      next = 2;
    }
    // The old table is disposed before the new one loads. The speed is set again after the try
    // from the new index, so gullSpeed matches currentGull even though the line inside the try
    // reads the old index.
    try
    {
      gullActions.dispose();
      gullActions = loadActions("/bear/" + gullActionNames[next][0] + ".mtra");
      gullSpeed = Integer.parseInt(gullActionNames[currentGull][1]);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    currentGull = next;
    gullSpeed = Integer.parseInt(gullActionNames[currentGull][1]);
  }

  /**
   * Loads a figure.
   *
   * @param path the path to the mbac model
   * @return the loaded Figure object
   * @throws Exception
   */
  private Figure loadFigure(String path) throws Exception
  {
    // Exceptions from the Figure constructor pass to the caller; the constructor and reloadIceberg
    // both catch them.
    return new Figure(path);
  }

  /**
   * Loads an action list.
   *
   * @param path the path to the list
   * @return the loaded ActionTable object
   * @throws Exception
   */
  private ActionTable loadActions(String path) throws Exception
  {
    // Exceptions pass to the caller; the constructor and setGullAction catch them.
    return new ActionTable(path);
  }

  /**
   * Loads a texture.
   *
   * @param path     the path to the texture
   * @param forModel true for a model texture, false for an environment map
   * @return the loaded texture object
   * @throws Exception
   */
  private Texture loadTexture(String path, boolean forModel) throws Exception
  {
    // Exceptions pass to the constructor, which catches them.
    return new Texture(path, forModel);
  }

  /**
   * Pauses the effects when
   * hiding the canvas.
   */
  protected synchronized  void hideNotify(){
    // Synchronized with renderFrame on the same object, so the effects are paused between frames,
    // never in the middle of one.
    effects.pause();
  }

  /**
   * Takes the graphics of the off-screen buffer again, since the host
   * may replace the buffer when the screen size changes.
   */
  protected void sizeChanged(int w, int h)
  {
    screenGraphics = getGraphics();
  }

  /**
   * Returns true if all 3D objects and
   * textures are initialized and ready
   * for use.
   *
   * @return true if all objects and texture are initialized
   */
  boolean isLoaded()
  {
    // Checks the static figures, textures and action tables; bottleTexture is not among them.
    return (bearFigure != null) && (iceFigure != null) && (gullFigure != null) && (cessnaFigure != null) && (ice2Figure != null) && (icebergFigure != null) &&(bearTexture != null) && (icebergTexture != null) &&(iceTexture != null) && (gullTexture != null) && (waterTexture != null) && (skyTexture != null) && (sphereTexture != null) && (bearActions != null) && (gullActions != null);
  }

  /**
   * Dispose bear and gull models, actions,
   * textures and other variables.
   */
  public void release()
  {
    // Each resource is disposed and nulled, so a second call finds nulls and skips it. These
    // fields are static, so this affects every instance.
    if (bearFigure != null)
    {
      bearFigure.dispose();
      bearFigure = null;
    }
    if (bearTexture != null)
    {
      bearTexture.dispose();
      bearTexture = null;
    }
    if (bearActions != null)
    {
      bearActions.dispose();
      bearActions = null;
    }
    if (gullFigure != null)
    {
      gullFigure.dispose();
      gullFigure = null;
    }
    if (gullTexture != null)
    {
      gullTexture.dispose();
      gullTexture = null;
    }
    if (gullActions != null)
    {
      gullActions.dispose();
      gullActions = null;
    }
    if (icebergFigure != null)
    {
      icebergFigure.dispose();
      icebergFigure = null;
    }
    if (iceFigure != null)
    {
      iceFigure.dispose();
      iceFigure = null;
    }
    if (ice2Figure != null)
    {
      ice2Figure.dispose();
      ice2Figure = null;
    }
    if (cessnaFigure != null)
    {
      cessnaFigure.dispose();
      cessnaFigure = null;
    }
    if (bottleTexture != null)
    {
      bottleTexture.dispose();
      bottleTexture = null;
    }
    if (icebergTexture != null)
    {
      icebergTexture.dispose();
      icebergTexture = null;
    }
    if (iceTexture != null)
    {
      iceTexture.dispose();
      iceTexture = null;
    }
    if (waterTexture != null)
    {
      waterTexture.dispose();
      waterTexture = null;
    }
    if (skyTexture != null)
    {
      skyTexture.dispose();
      skyTexture = null;
    }
    if (sphereTexture != null)
    {
      sphereTexture.dispose();
      sphereTexture = null;
    }
    // After this, renderFrame and the key handlers must not be called, since they dereference
    // these fields.
    splash = null;
    menu = null;
    sound = null;
    this.gullPath = null;
    System.gc();
  }

  /**
   * Resets the main variables that control the
   * game state.
   */
  public void reset()
  {
    // Clears progress to a new game's state without saving it, so the record keeps the old values
    // until save runs.
    points = 0;
    juiceStartTime = 0L;
    hasJuice = false;
    hasGlasses = false;
    hasBalalaika = false;
    hasKimono = false;
    hasCdPlayer = false;
    hasPopMusic  = false;
    hasRockNRoll   = false;
    hasHipHop = false;
    hasJackson   = false;
    hasBest  = false;
    isSoundOn = true;
    isEffectsOn = false;
    // Reloaded here so the plain iceberg replaces the music one now that hasCdPlayer is false.
    reloadIceberg();
  }

  /**
   * Writes the game's state to the record store.
   */
  public void save()
  {
    try
    {
      // The field order here must match restore exactly; a new field has to be written and read at
      // the same position.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(points);
      out.writeBoolean(hasJuice);
      out.writeBoolean(hasGlasses);
      out.writeBoolean(hasBalalaika);
      out.writeBoolean(hasKimono);
      out.writeBoolean(hasCdPlayer);
      out.writeBoolean(hasPopMusic);
      out.writeBoolean(hasRockNRoll);
      out.writeBoolean(hasHipHop);
      out.writeBoolean(hasJackson);
      out.writeBoolean(hasBest);
      out.writeLong(juiceStartTime);
      out.writeBoolean(isSoundOn);
      out.writeBoolean(isEffectsOn);
      byte[] data = bytes.toByteArray();
      // The store keeps a single record: the first save adds it, and later saves overwrite record
      // 1, the id a new store gives its first record.
      RecordStore store = RecordStore.openRecordStore(saveStore, true);
      if (store.getNumRecords() == 0)
      {
        store.addRecord(data, 0, data.length);
      }
      else
      {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Reads back the state that save() wrote, if there is one.
   */
  private void restore()
  {
    try
    {
      // Opening with create set to true means the first launch gets an empty store and keeps the
      // current values.
      RecordStore store = RecordStore.openRecordStore(saveStore, true);
      if (store.getNumRecords() > 0)
      {
        // A record with fewer fields than these makes a read throw; the exception is printed, and
        // the fields read before it keep their new values.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        points = in.readInt();
        hasJuice = in.readBoolean();
        hasGlasses = in.readBoolean();
        hasBalalaika = in.readBoolean();
        hasKimono = in.readBoolean();
        hasCdPlayer = in.readBoolean();
        hasPopMusic = in.readBoolean();
        hasRockNRoll = in.readBoolean();
        hasHipHop = in.readBoolean();
        hasJackson = in.readBoolean();
        hasBest = in.readBoolean();
        juiceStartTime = in.readLong();
        isSoundOn = in.readBoolean();
        isEffectsOn = in.readBoolean();
      }
      store.closeRecordStore();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Updates the intro.
   */
  public void updateIntro()
  {
    this.intro.update();
  }

  /**
   * Paints the intro part.
   */
  public void paintIntro()
  {
    this.intro.paint();
  }

  /**
   * Ends the intro screen once its delay
   * has passed and starts the outro.
   */
  public void finishIntro()
  {
    // Called repeatedly, it acts once, when the delay has passed while the intro is still active;
    // keyPressed performs the same switch earlier on any key.
    if ((introActive) &&
            (System.currentTimeMillis() - introStartTime > introDelay))
    {
      introActive = false;
      introImage = null;
      outroActive = true;
      outroStartTime = System.currentTimeMillis();
    }
  }

  /**
   * Draws the outro screen with its logo, or moves
   * on to the credits once its delay has passed.
   */
  public void paintOutro()
  {
    if ((outroActive) &&
            (System.currentTimeMillis() - outroStartTime > outroDelay))
    {
      // creditsImage is dropped only here, on the loop's thread. A key that ends the outro leaves
      // it, since the loop may be drawing it in the else branch at that moment.
      outroActive = false;
      creditsImage = null;
      creditsActive = true;
      creditsStartTime = System.currentTimeMillis();
      System.gc();
    }
    else
    {
      // The screen is cleared and a fixed rectangle filled before the logo is centred on the
      // screen, so creditsImage must still be set here.
      screenGraphics.setColor(0);
      screenGraphics.fillRect(0, 0, getWidth(), getHeight());
      screenGraphics.setColor(16777215);
      screenGraphics.fillRect(39, 35, 50, 90);
      screenGraphics.drawImage(creditsImage, (getWidth() - creditsImage.getWidth()) / 2,
              (getHeight() - creditsImage.getHeight()) / 2, 0);
      flushGraphics();
    }
  }

  /**
   * Clears the screen and paints the credits.
   */
  public void paintCredits()
  {
    // After creditsDelay the closing fill starts even without a key press.
    if (System.currentTimeMillis() - creditsStartTime > creditsDelay)
    {
      this.credits.fillStarted = true;
    }
    // Once the fill is done this returns before flushing, after closing the intro music.
    screenGraphics.setColor(19, 34, 34);
    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
    credits.updateLogo();
    credits.paint(screenGraphics, 0, 0);
    if (credits.fillStarted)
    {
      credits.drawFill();
      if (credits.fillDone)
      {
        creditsActive = false;
        // When the credits end, the startup music is closed, and introPlayer is null from then on.
        introPlayer.close();
        introPlayer = null;
        System.gc();
        return;
      }
    }
    flushGraphics();
  }

  /**
   * Updates and paints the main menu.
   */
  public void paintMenu()
  {
    // The menu updates and paints itself into the buffer, and the flush shows it.
    menu.updateMenu();
    menu.paint(screenGraphics, 0, 0);
    if (menu.testLabelShown)
    {
      menu.drawTestLabel(screenGraphics);
    }
    flushGraphics();
  }

  /**
   * Paints the about screen with
   * the game's credits.
   */
  public void paintAbout()
  {
    screenGraphics.setColor(0);
    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
    // Fonts are looked up on each call, and each string is centred on the clip width with its
    // bottom at a fixed y.
    Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font headingFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    screenGraphics.setFont(titleFont);
    screenGraphics.setColor(200, 140, 0);
    screenGraphics.drawString("SMART BEAR 3D", screenGraphics.getClipWidth() / 2, 30, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.setFont(textFont);
    screenGraphics.drawString("version 1.2.1", screenGraphics.getClipWidth() / 2, 40, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.setFont(headingFont);
    screenGraphics.setColor(255, 252, 180);
    screenGraphics.drawString("DEVELOPER", screenGraphics.getClipWidth() / 2, 60, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.setFont(textFont);
    screenGraphics.setColor(255, 255, 255);
    String developer = "Alex Morrow";
    screenGraphics.drawString(developer, screenGraphics.getClipWidth() / 2, 72, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.setFont(headingFont);
    screenGraphics.setColor(255, 252, 180);
    screenGraphics.drawString("GRAPHIC ARTIST", screenGraphics.getClipWidth() / 2, 92, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.setFont(textFont);
    screenGraphics.setColor(255, 255, 255);
    screenGraphics.drawString(developer, screenGraphics.getClipWidth() / 2, 104, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.setFont(headingFont);
    screenGraphics.setColor(255, 252, 180);
    screenGraphics.drawString("MUSIC AND SFX", screenGraphics.getClipWidth() / 2, 124, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.setFont(textFont);
    screenGraphics.setColor(255, 255, 255);
    screenGraphics.drawString("Dana Fields", screenGraphics.getClipWidth() / 2, 136, Graphics.BOTTOM | Graphics.HCENTER);
    paint(screenGraphics);
    flushGraphics();
  }

  /**
   * Clears the screen and paints
   * help about the game.
   */
  public void paintHelp()
  {
    screenGraphics.setColor(0);
    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
    Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    screenGraphics.setFont(titleFont);
    screenGraphics.setColor(200, 140, 0);
    // The juice lines sit at y 30 to 102 and the closing lines at 114 to 150, so on screen the
    // juice text comes first although it is drawn second.
    screenGraphics.drawString("SMART BEAR 3D", screenGraphics.getClipWidth() / 2, 15, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.setFont(textFont);
    screenGraphics.setColor(255, 252, 180);
    screenGraphics.drawString("Make your wild pet", screenGraphics.getClipWidth() / 2, 114, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.drawString("become the coolest and", screenGraphics.getClipWidth() / 2, 126, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.drawString("most fashionalble white", screenGraphics.getClipWidth() / 2, 138, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.drawString("bear in all the North Pole!", screenGraphics.getClipWidth() / 2, 150, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.setColor(255, 255, 255);
    screenGraphics.setFont(textFont);
    screenGraphics.drawString("Every 12 hours the bear", screenGraphics.getClipWidth() / 2, 30, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.drawString("is given a bottle of", screenGraphics.getClipWidth() / 2, 42, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.drawString("orange juice. Select JUICE", screenGraphics.getClipWidth() / 2, 54, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.drawString("item and gain scores for", screenGraphics.getClipWidth() / 2, 66, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.drawString("this. Use them to buy dif-", screenGraphics.getClipWidth() / 2, 78, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.drawString("ferent features and CD's", screenGraphics.getClipWidth() / 2, 90, Graphics.BOTTOM | Graphics.HCENTER);
    screenGraphics.drawString("for dancing at STOCK.", screenGraphics.getClipWidth() / 2, 102, Graphics.BOTTOM | Graphics.HCENTER);
    paint(screenGraphics);
    flushGraphics();
  }

  /**
   * Checks if menu keys are pressed repeatedly
   * and performs actions assigned to them.
   *
   * @param keyCode the value of the key
   */
  public void keyRepeated(int keyCode)
  {
    // getKeyStates returns a bit set, and the switch matches only when it equals one key's bit
    // alone, so combined keys do nothing.
    int keyStates = getKeyStates();
    if (menuActive)
    {
      switch (keyStates)
      {
        case UP_PRESSED:
          menu.moveCursor(-1);
          return;
        case DOWN_PRESSED:
          menu.moveCursor(1);
          return;
        // Fire activates the item and repaints, while up and down only move the cursor.
        case FIRE_PRESSED:
          menu.activateItem();
          paint(screenGraphics);
          break;
      }
    }
  }

  /**
   * Checks if menu keys or soft keys
   * are pressed and performs actions assigned to them.
   *
   * @param keyCode the value of the key
   */
  public void keyPressed(int keyCode)
  {
    // The screens are checked in order and the first active one takes the key: any key skips the
    // intro or the outro, starts the credits' closing fill, or leaves about or help for the menu.
    int keyStates = getKeyStates();
    if (introActive)
    {
      introActive = false;
      introImage = null;
      outroActive = true;
      outroStartTime = System.currentTimeMillis();
      return;
    }
    if (outroActive)
    {
      outroActive = false;
      creditsActive = true;
      creditsStartTime = System.currentTimeMillis();
      System.gc();
      return;
    }
    if (creditsActive)
    {
      credits.fillStarted = true;
      return;
    }
    if (aboutActive)
    {
      aboutActive = false;
      menuActive = true;
      System.gc();
      return;
    }
    if (helpActive)
    {
      helpActive = false;
      menuActive = true;
      System.gc();
      return;
    }
    if (menuActive)
    {
      switch (keyStates)
      {
        case UP_PRESSED:
          menu.moveCursor(-1);
          break;
        case DOWN_PRESSED:
          menu.moveCursor(1);
          break;
        case FIRE_PRESSED:
          {
          // Item 4 of the top menu level quits the application instead of being activated.
          if (GameMenu.menuState == 0 & GameMenu.selectedItem == 4) {
            midlet.destroyApp(true);
            return;
          }
          menu.activateItem();
          return;
          }
      }
    }
    // left soft key
    if (keyCode == -6)
    {
      // In the menu it acts like fire; elsewhere it opens the main menu, unless a sound player is
      // playing.
      if (menuActive)
      {
        if (GameMenu.menuState == 0 & GameMenu.selectedItem == 4)
        {
          midlet.destroyApp(true);
          return;
        }
        menu.activateItem();
      }
      else if (!introActive)
      {
        if (sound.activePlayer != null && sound.activePlayer.getState() == Player.STARTED)
        {
          return;
        }
        menu.showMainMenu();
        menuActive = true;
      }
    }
    // right soft key
    if (keyCode == -7)
    {
      // At the top menu level the right soft key closes the menu, and deeper it goes back one
      // level; it acts even when the menu is not open.
      if (GameMenu.menuState == 0)
      {
        menuActive = false;
        System.gc();
      }
      else
      {
        menu.goBack();
      }
    }
  }

  /**
   * Reads the key states once a key is up, so that its latched bit is
   * not seen again by the next keyPressed.
   *
   * @param keyCode the value of the key
   */
  protected void keyReleased(int keyCode)
  {
    getKeyStates();
  }

  /**
   * Assigns the correct iceberg model
   * depending on which is used - plain,
   * or animated music one.
   */
  public void reloadIceberg()
  {
    // The old figure is disposed before the new one loads, and a failed load is ignored.
    if (icebergFigure != null)
    {
      icebergFigure.dispose();
    }
    if (hasCdPlayer)
    {
      try
      {
        icebergFigure = loadFigure("/bear/iceberg_music.mbac");
        icebergFigure.setTexture(icebergTexture);
      }
      catch (Exception e){

      }
    }
    else
    {

      try{
        icebergFigure = loadFigure("/bear/iceberg.mbac");
        icebergFigure.setTexture(icebergTexture);
      }
      catch (Exception e){

      }
    }
  }

  /**
   * Periodically zooms in/out of the
   * screen while performing the camera
   * transformation.
   */
  private void updateZoom()
  {
    // The eye moves by 4 per frame, so a full zoom between 1200 and 1300 takes 25 frames; zoom in
    // is checked first, so it wins when both flags are set.
    if (isZoomingIn)
    {
      if (cameraDistance < 1300)
      {
        cameraEye = new Vector3D(0, 360, cameraDistance += 4);
      }
      else
      {
        isZoomingIn = false;
      }
    }
    else
    {
      if (isZoomingOut)
      {
        if (cameraDistance > 1200)
        {
          cameraEye = new Vector3D(0, 360, cameraDistance -= 4);
        }
        else
        {
          isZoomingOut = false;
        }
      }
    }
  }

  /**
   * Passes the current action position
   * to the sound object.
   */
  public void queueAction()
  {
    // Hands the sound object the position in the current list; the timed windows in updateBear
    // call this.
    sound.queue(actionIndex, actionList);
  }

  /**
   * Stops currently playing Player
   * object.
   */
  public void stopSound()
  {
    sound.stop();
  }

  /**
   * Lets the stages object choose the action
   * list and selects the starting action.
   */
  public void showStages()
  {
    // selectAction must follow the stage change, since it reads the new actionList and restarts
    // frameTime.
    stages.show();
    selectAction();
  }

  /**
   * Lets the stages object choose the action
   * list for the given mode and selects the
   * starting action.
   *
   * @param mode the mode for action selection to use
   */
  public void showStage(int mode)
  {
    stages.show(mode);
    selectAction();
  }

  /**
   * Resets the parameters used
   * for displaying the splash screen.
   */
  public void resetCycle()
  {
    // Restarts the cycle timer, so the next event waits a full cycleDelay.
    cycleStartTime = System.currentTimeMillis();
    isSplashShown = false;
    splash = null;
    isCycleReady = true;
    splashDone = false;
    pendingSplashExit = false;
  }

  /**
   * Selects the new action based on predefined
   * groups.
   */
  public void selectAction()
  {
    // Only the first pick from idleActions starts at the list's last entry. Other picks start at
    // 0 or at a weighted index.
    if (actionList == stages.idleActions & !idleStarted)
    {
      actionIndex = (actionList.length - 1);
      idleStarted = true;
    }
    else
    {
      actionIndex = 0;
      if (isFirstAction && (actionWeights != null))
      {
        // nextInt(length) can return every entry of actionWeights. Each value is used as an index
        // into actionList, so it must be below that list's length.
        actionIndex = this.actionWeights[this.random.nextInt(this.actionWeights.length)];
        isFirstAction = false;
      }
    }
    // Needs bearActions loaded, since the frame count of the chosen action is read from it.
    currentAction = actionList[actionIndex];
    actionLength = bearActions.getNumFrames(currentAction);
    frameTime = 0;
  }
}
