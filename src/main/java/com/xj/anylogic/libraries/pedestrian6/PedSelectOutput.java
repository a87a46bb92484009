/*
 * Routes each pedestrian arriving at the input port to one of five push output ports. The route is
 * picked either by weighted random chance or by the first true answer among four overridable
 * conditions, with output 5 as the fallback. The condition event inMonitor fires while the input
 * has a pedestrian ready; its action pulls the pedestrian, calls onEnter, picks an exit, calls the
 * matching onExit hook, pushes the pedestrian out and re-arms the monitor. Members of a group
 * share the exit chosen for the first member, remembered in choiceByGroup until the group reports
 * it was disassembled. The remaining methods build and register the ports across the lifecycle and
 * answer presentation lookups by shape id: port markers, lines shaded by throughput, and per-port
 * counters.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.InPort;
import com.xj.anylogic.libraries.enterprise.OutPort;
import com.xj.anylogic.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedSelectOutput<T extends Ped> extends AgentBase implements GroupListener {

   /**
    * Defaults to 0.0, which equals MODE_CHANCE, so a block left at its defaults routes by chance.
    */
   @AnyLogicInternalCodegenAPI public double _selectionMode_DefaultValue_xjal()
   {
      return 0.0;
   }

   /**
    * Same pattern as every chance setter below: an unchanged value returns without notification,
    * otherwise the field is stored and onChange forwards the change to inMonitor so the ready
    * condition is tested again.
    */
   public void set_selectionMode(double selectionMode)
   {
      if(selectionMode == this.selectionMode)
      {
         return;
      }
      this.selectionMode=selectionMode;
      
      onChange();
   }


   private void initSelectionMode()
   {
    
   }

   @AnyLogicInternalCodegenAPI private static void setupSelectionModeStatics()
   {
      
   }
   /**
    * All five chance defaults are zero, so weights must be supplied for chance mode to spread
    * pedestrians.
    */
   @AnyLogicInternalCodegenAPI public double _chance1_DefaultValue_xjal()
   {
      return 0.0;
   }

   public void set_chance1(double chance1)
   {
      if(chance1 == this.chance1)
      {
         return;
      }
      this.chance1=chance1;
      
      onChange();
   }


   private void initChance1()
   {
    
   }

   @AnyLogicInternalCodegenAPI private static void setupChance1Statics()
   {
      
   }
   @AnyLogicInternalCodegenAPI public double _chance2_DefaultValue_xjal()
   {
      return 0.0;
   }

   public void set_chance2(double chance2)
   {
      if(chance2 == this.chance2)
      {
         return;
      }
      this.chance2=chance2;
      
      onChange();
   }


   private void initChance2()
   {
    
   }

   @AnyLogicInternalCodegenAPI private static void setupChance2Statics()
   {
      
   }
   @AnyLogicInternalCodegenAPI public double _chance3_DefaultValue_xjal()
   {
      return 0.0;
   }

   public void set_chance3(double chance3)
   {
      if(chance3 == this.chance3)
      {
         return;
      }
      this.chance3=chance3;
      
      onChange();
   }


   private void initChance3()
   {
    
   }

   @AnyLogicInternalCodegenAPI private static void setupChance3Statics()
   {
      
   }
   @AnyLogicInternalCodegenAPI public double _chance4_DefaultValue_xjal()
   {
      return 0.0;
   }

   public void set_chance4(double chance4)
   {
      if(chance4 == this.chance4)
      {
         return;
      }
      this.chance4=chance4;
      
      onChange();
   }


   private void initChance4()
   {
    
   }

   @AnyLogicInternalCodegenAPI private static void setupChance4Statics()
   {
      
   }
   @AnyLogicInternalCodegenAPI public double _chance5_DefaultValue_xjal()
   {
      return 0.0;
   }

   public void set_chance5(double chance5)
   {
      if(chance5 == this.chance5)
      {
         return;
      }
      this.chance5=chance5;
      
      onChange();
   }


   private void initChance5()
   {
    
   }

   @AnyLogicInternalCodegenAPI private static void setupChance5Statics()
   {
      
   }
   /**
    * Type of selection.
    */
   public double selectionMode;

    /**
     * selectionMode is a double compared with == against MODE_CHANCE; any value other than exactly
     * 0, not only 1, makes chooseExit and toString use conditions.
     */
    public static final int MODE_CHANCE = 0;
    public static final int MODE_CONDITION = 1;

    /**
     * Chance for output 1, when chance-based selection is active.
     */
   public double chance1;

    /**
     * Chance for output 2, when chance-based selection is active.
     */
   public double chance2;

    /**
     * Chance for output 3, when chance-based selection is active.
     */
   public double chance3;

    /**
     * Chance for output 4, when chance-based selection is active.
     */
   public double chance4;

    /**
     * Chance for output 5, when chance-based selection is active.
     */
   public double chance5;

    /**
     * Auxiliary array.
     */
    private OutPortPush[] outPorts;

    /**
     * Remembered choices for groups.
     */
    private Map<Group, Integer> choiceByGroup;

    /**
     * Input of pedestrians that will be directed to one of the outputs.
     */
    public InPort in;

    /**
     * Output 1.
     */
    public OutPortPush out1;

    /**
     * Output 2.
     */
    public OutPortPush out2;

    /**
     * Output 3.
     */
    public OutPortPush out3;

    /**
     * Output 4.
     */
    public OutPortPush out4;

    /**
     * Output 5.
     */
    public OutPortPush out5;
    
    
    /**
     * Condition event owned by this block; testConditionOf answers it with in.isEntityReady() and
     * executeActionOf routes one pedestrian per firing.
     */
    public EventCondition inMonitor = new EventCondition(this);
    
    
    

    @AnyLogicInternalCodegenAPI
    private static short sharedCounter = 0;

    /**
     * Built once and shared by all instances; portColor indexes it to shade the lines toward the
     * outputs.
     */
    private static final Color[] grayPalette = createGrayPalette();

    @AnyLogicInternalCodegenAPI private static Font inCountFont;

    @AnyLogicInternalCodegenAPI private static Font out1CountFont;

    @AnyLogicInternalCodegenAPI private static Font out2CountFont;

    @AnyLogicInternalCodegenAPI private static Font out3CountFont;

    @AnyLogicInternalCodegenAPI private static Font out4CountFont;

    @AnyLogicInternalCodegenAPI private static Font out5CountFont;

    static {
      // All six counter fonts refer to this one 8-point SansSerif instance, so the input and
      // output counters look the same.
      inCountFont = new Font("SansSerif", Font.PLAIN, 8);

      out1CountFont = inCountFont;

      out2CountFont = inCountFont;

      out3CountFont = inCountFont;

      out4CountFont = inCountFont;

      out5CountFont = inCountFont;
    }
    
    /**
     * Shape ids 1 to 14; the presentation switches below match on the literal numbers rather than
     * on these fields, so a renumbering has to be made in both places.
     */
    private static int lineShapeId = 1;

    private static int line1ShapeId = 2;

    private static int line2ShapeId = 3;

    private static int line3ShapeId = 4;

    private static int line4ShapeId = 5;

    /**
     * Id under which getPersistentShape returns persistentLine; getNameOfShape does not list it,
     * its name comes from getNameOfShape_xjal instead.
     */
    @AnyLogicInternalCodegenAPI
    private static int persistentShapeId = 6;

    private static int roundRectShapeId = 7;

    private static int text1ShapeId = 8;

    private static int text2ShapeId = 9;

    private static int text3ShapeId = 10;

    private static int text4ShapeId = 11;

    private static int text5ShapeId = 12;

    private static int text6ShapeId = 13;

    private static int clickAreaShapeId = 14;

    @AnyLogicInternalCodegenAPI private static int unusedShapeId = 15;

    /**
     * Returned by getShapeGroupContent for group id 0.
     */
    @AnyLogicInternalCodegenAPI private static int[] emptyShapeGroup = {};

    private static int zeroIndex = 0;

    /**
     * Returned by getShapeGroupContent for group id -1, the value held in noShapeId.
     */
    @AnyLogicInternalCodegenAPI private static int[] allShapeIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};

    private static int noShapeId = -1;

    /**
     * Created per instance in initShapes, which every constructor calls first.
     */
    private ShapeLine persistentLine;
    
    

    /**
     * This event is generated upon pedestrian is entering selection.
     *
     * @param ped the entered pedestrian
     */
    public void onEnter(T ped) {
        // This is a stub.
    }

    /**
     * The event  that is generated upon pedestrian leaving via output port 1.
     *
     * @param ped the pedestrian that left via output port 1
     */
    public void onExit1(T ped) {
        // This is a stub.
    }

    /**
     * The event  that is generated upon pedestrian leaving via output port 2.
     *
     * @param ped the pedestrian that left via output port 2
     */
    public void onExit2(T ped) {
        // This is a stub.
    }

    /**
     * The event  that is generated upon pedestrian leaving via output port 3.
     *
     * @param ped the pedestrian that left via output port 3
     */
    public void onExit3(T ped) {
        // This is a stub.
    }

    /**
     * The event  that is generated upon pedestrian leaving via output port 4.
     *
     * @param ped the pedestrian that left via output port 4
     */
    public void onExit4(T ped) {
        // This is a stub.
    }

    /**
     * The event  that is generated upon pedestrian leaving via output port 5.
     *
     * @param ped the pedestrian that left via output port 5
     */
    public void onExit5(T ped) {
        // This is a stub.
    }

    /**
     * Condition that determines whether the entered pedestrian should exit via output 1.
     *
     * @param ped the pedestrian
     * @return true if the pedestrian should exit via output 1
     */
    public boolean condition1(T ped) {
        // Default answer true means that, in condition mode without overrides, every pedestrian
        // leaves through output 1.
        return true;
    }

    /**
     * Condition that determines whether the entered pedestrian should exit via output 2.
     *
     * @param ped the pedestrian
     * @return true if the pedestrian should exit via output 2
     */
    public boolean condition2(T ped) {
        // Conditions 2 to 4 default to false; they are asked only after the earlier ones returned
        // false.
        return false;
    }

    /**
     * Condition that determines whether the entered pedestrian should exit via output 3.
     *
     * @param ped the pedestrian
     * @return true if the pedestrian should exit via output 3
     */
    public boolean condition3(T ped) {
        return false;
    }

    /**
     * Condition that determines whether the entered pedestrian should exit via output 4.
     *
     * @param ped the pedestrian
     * @return true if the pedestrian should exit via output 4
     */
    public boolean condition4(T ped) {
        return false;
    }

   @AnyLogicInternalCodegenAPI private static final long serialVersionUID = -6737205733745197648L;

   @Override
   public void setParametersToDefaultValues()
   {
      // Defaults are assigned directly rather than through the setters, so no onChange
      // notification is sent here.
      super.setParametersToDefaultValues();
      
	   selectionMode = _selectionMode_DefaultValue_xjal();
	   chance1 = _chance1_DefaultValue_xjal();
	   chance2 = _chance2_DefaultValue_xjal();
	   chance3 = _chance3_DefaultValue_xjal();
	   chance4 = _chance4_DefaultValue_xjal();
	   chance5 = _chance5_DefaultValue_xjal();
   }

   /**
    * Returns true once the name matches one of the six parameters. The value must be a Number, or
    * the cast throws ClassCastException. With fireChangesOnly the setter runs and notifies only on
    * a real change; without it the field is overwritten silently. Unmatched names go to the
    * superclass.
    */
   @Override
   public boolean setParameter(String name, Object value, boolean fireChangesOnly)
   {
      if("selectionMode".equals(name))
      {
         if(fireChangesOnly)
         {
            set_selectionMode(((Number)value).doubleValue());
         }
         else
         {
            selectionMode=((Number)value).doubleValue();
         }
         return true;
      }
      if("chance1".equals(name))
      {
         if(fireChangesOnly)
         {
            set_chance1(((Number)value).doubleValue());
         }
         else
         {
            chance1=((Number)value).doubleValue();
         }
         return true;
      }
      if("chance2".equals(name))
      {
         if(fireChangesOnly)
         {
            set_chance2(((Number)value).doubleValue());
         }
         else
         {
            chance2=((Number)value).doubleValue();
         }
         return true;
      }
      if("chance3".equals(name))
      {
         if(fireChangesOnly)
         {
            set_chance3(((Number)value).doubleValue());
         }
         else
         {
            chance3=((Number)value).doubleValue();
         }
         return true;
      }
      if("chance4".equals(name))
      {
         if(fireChangesOnly)
         {
            set_chance4(((Number)value).doubleValue());
         }
         else
         {
            chance4=((Number)value).doubleValue();
         }
         return true;
      }
      if("chance5".equals(name))
      {
         if(fireChangesOnly)
         {
            set_chance5(((Number)value).doubleValue());
         }
         else
         {
            chance5=((Number)value).doubleValue();
         }
         return true;
      }
      return super.setParameter(name, value, fireChangesOnly);
   }
   
   
   /**
    * Maps inMonitor to its name; other conditions are resolved by the superclass.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public String getNameOf(EventCondition condition) {
     if(condition == inMonitor) {
       return "inMonitor";
     }
     return super.getNameOf(condition);
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public boolean testConditionOf(EventCondition condition) {
     // True while the input port holds a pedestrian waiting to be taken.
     if(condition == inMonitor) {
       return in.isEntityReady();
     }
     return super.testConditionOf(condition);
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void executeActionOf(EventCondition condition) {
     if(condition == inMonitor) {
       // Unchecked cast: the input is assumed to deliver pedestrians of type T.
       T ped = (T)in.getEntity();
       // With no entity nothing is routed, but the monitor is still restarted below.
       if(ped!=null) {
         onEnter(ped);
         int ch = 0;
         // Pedestrians without a group get a fresh choice each time; group members reuse the
         // stored one.
         Group group = ped.group;
         if(group!=null) {
           // all members of a group take the exit chosen for the first one
           Integer assigned_ch = choiceByGroup.get(group);
           // Only the first member to arrive draws the exit. The block then registers as a
           // listener once, so groupDisassembled can drop the entry later.
           if(assigned_ch==null) {
             assigned_ch = chooseExit(ped);
             choiceByGroup.put(group, assigned_ch);
             group.addListener(this);
           }
           // Unboxes the stored Integer; map values are only ever put from chooseExit, so they lie
           // in 0 to 4.
           ch = assigned_ch;
         } else {
             ch = chooseExit(ped);
         }
         // The exit hook runs before the pedestrian is pushed, so onExitN sees it still in this
         // block. Index 0 maps to output 1 through index 4 to output 5, matching chooseExit.
         switch (ch) {
         case 0 :
           onExit1(ped);
           break;
         case 1 :
           onExit2(ped);
           break;
         case 2 :
           onExit3(ped);
           break;
         case 3 :
           onExit4(ped);
           break;
         case 4 :
           onExit5(ped);
           break;
         default :
           // chooseExit only returns 0 to 4, so this branch is reached only if that mapping is
           // broken by a change.
           throw new IllegalStateException(String.format("PedSelectOutput: invalid choice: %d", ch));
         }
         // outPorts is filled in onFactStartup in the order out1 to out5, so ch indexes the same
         // port the hook above was named for.
         outPorts[ch].take(ped);
       }
       // Re-arms the condition so the next waiting pedestrian is tested; each firing routes at
       // most one pedestrian.
       inMonitor.restart();
       return;
     }
     super.executeActionOf(condition);
   }
   
    
    @Override
    public void groupDisassembled(Group group)
    {
      // Forgets the group's exit and stops listening; a group object seen again afterwards gets a
      // new choice.
      choiceByGroup.remove(group);
      group.removeListener(this);
    }

    /**
     * Builds shapes and the six ports; parameters stay unset here and outPorts stays null until
     * onFactStartup.
     */
    public PedSelectOutput() {
        initShapes();
        in = new InPort(this);
        out1 = new OutPortPush(this);
        out2 = new OutPortPush(this);
        out3 = new OutPortPush(this);
        out4 = new OutPortPush(this);
        out5 = new OutPortPush(this);
    }
    
    /**
     * Chooses the exit index (0-4) for the pedestrian, either by chances or by conditions.
     */
    private int chooseExit(T ped) {
        // Cumulative sums split the range [0, denominator) into five intervals sized by the
        // chances. Chances act as relative weights and need not add up to 1. For chances 1, 2, 0,
        // 0, 1: sums are 1, 3, 3, 3 and denominator 4. A draw of 0.5 gives 0, a draw of 2 gives 1,
        // and a draw of 3.5 passes sum4 and gives 4, that is output 5. A zero chance leaves an
        // empty interval that is never chosen.
        if (selectionMode == MODE_CHANCE) {
            double sum1 = chance1;
            double sum2 = sum1 + chance2;
            double sum3 = sum2 + chance3;
            double sum4 = sum3 + chance4;
            double denominator = sum4 + chance5;
            double n = uniform(denominator);
            if (n < sum1) {
                return 0;
            } else if (n < sum2) {
                return 1;
            } else if (n < sum3) {
                return 2;
            } else if (n < sum4) {
                return 3;
            } else {
                return 4;
            }
        } else {
            // Conditions are asked in order and the first true one wins, so an earlier condition
            // shadows later ones. Output 5 has no condition of its own; it takes everyone the four
            // conditions reject.
            if (condition1(ped)) {
                return 0;
            } else if (condition2(ped)) {
                return 1;
            } else if (condition3(ped)) {
                return 2;
            } else if (condition4(ped)) {
                return 3;
            } else {
                return 4;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // The mode label uses the same test as chooseExit, so any non-zero selectionMode reads as
        // conditions.
        String mode = selectionMode == MODE_CHANCE ? Messages.get("SELECT_OUTPUT_TOSTRING_MODE_CHANCES") : Messages.get("SELECT_OUTPUT_TOSTRING_MODE_CONDITIONS");
        str.append(Messages.get("SELECT_OUTPUT_TOSTRING", getFullName(), mode));
        if (selectionMode == MODE_CHANCE) {
            // Only non-zero chances are listed, each numbered 1 to 5 after its output.
            String list = Messages.get("SELECT_OUTPUT_TOSTRING_CHANCE");
            if (chance1 != 0.0) {
                str.append("    ").append(list).append(' ').append(1).append(": ").append(chance1).append("\n");
            }
            if (chance2 != 0.0) {
                str.append("    ").append(list).append(' ').append(2).append(": ").append(chance2).append("\n");
            }
            if (chance3 != 0.0) {
                str.append("    ").append(list).append(' ').append(3).append(": ").append(chance3).append("\n");
            }
            if (chance4 != 0.0) {
                str.append("    ").append(list).append(' ').append(4).append(": ").append(chance4).append("\n");
            }
            if (chance5 != 0.0) {
                str.append("    ").append(list).append(' ').append(5).append(": ").append(chance5).append("\n");
            }
        }
        str.append(Messages.get("SELECT_OUTPUT_TOSTRING_PED_COUNT", in.count()));
        // Exits are reported 1-based, and only those that passed at least one pedestrian; this
        // needs outPorts, so it is valid only after onFactStartup.
        for (int i = 0; i < outPorts.length; ++i) {
            int n = outPorts[i].count();
            if (n > 0) {
                str.append(Messages.get("SELECT_OUTPUT_TOSTRING_EXIT", i + 1, n));
            }
        }
        return str.toString();
    }

    @Override
    public int size() {
        return 0;
    }

    private static Color[] createGrayPalette() {
        // Index 0 stays null, and indexes 1 to 193 run from gray 192 down to black. For example, i
        // = 0 fills index 193 with black and i = 192 fills index 1 with the lightest gray; a
        // higher index means a darker shade.
        Color[] palette = new Color[194];
        palette[0] = null;
        for (int i = 0; i <= 192; ++i) {
            palette[193 - i] = new Color(i, i, i);
        }
        return palette;
    }

    @AnyLogicInternalCodegenAPI
    private void initShapes() {
        // Kept as a persistent shape, returned for shape id 6 and named "line5" by
        // getNameOfShape_xjal.
        persistentLine = new ShapeLine(SHAPE_DRAW_2D, true, 260.0, 50.0, 0.0, UtilitiesColor.black, 10.0, 0.0, 0.0, 1.0, 0.0, LINE_STYLE_SOLID);
    }

    @AnyLogicInternalCodegenAPI
    private static void setupShapeStatics() {
    }

    @AnyLogicInternalCodegenAPI
    private void drawPorts(Panel _panel, Graphics2D _g2d, boolean ul, boolean shadow) {
        // Ports are skipped only in the pass where both shadow and ul are set. The input marker is
        // at (260, 50) and the outputs at x 290, y 30 to 70 in steps of 10.
        if (!shadow || !ul) {
            drawPort(_panel, _g2d, 260, 50, 10, 0, null, in);
            drawPort(_panel, _g2d, 290, 30, 10, 0, null, out1);
            drawPort(_panel, _g2d, 290, 40, 10, 0, null, out2);
            drawPort(_panel, _g2d, 290, 50, 10, 0, null, out3);
            drawPort(_panel, _g2d, 290, 60, 10, 0, null, out4);
            drawPort(_panel, _g2d, 290, 70, 10, 0, null, out5);
        }
    }

 @Override
 @AnyLogicInternalCodegenAPI
 public void drawModelElements(Panel _panel, Graphics2D _g2d, boolean ul, boolean shadow) {
   // The superclass is always called with shadow set to true, while the port markers use the
   // caller's flag.
   super.drawModelElements(_panel, _g2d, ul, true);
   drawPorts(_panel, _g2d, ul, shadow);
 }

 @AnyLogicInternalCodegenAPI
  private boolean inspectAt(Panel _panel, double x, double y, boolean _ul, boolean shadow) {
   // Mirrors drawPorts: the pass that draws no ports also opens no inspection.
   if (shadow && _ul) {
     return false;
    }
    // flag stops checking after the first hit, so overlapping areas inspect only the earliest port
    // in the order in, out1 to out5.
    boolean flag=false;
    if (!flag && modelElementContains(x, y, 260.0, 50.0)) {
           _panel.addInspect(260.0, 50.0, this, "in");
           flag = true;
        }
    if (!flag && modelElementContains(x, y, 290.0, 30.0)) {
           _panel.addInspect(290.0, 30.0, this, "out1");
           flag = true;
        }
    if (!flag && modelElementContains(x, y, 290.0, 40.0)) {
           _panel.addInspect(290.0, 40.0, this, "out2");
           flag = true;
        }
    if (!flag && modelElementContains(x, y, 290.0, 50.0)) {
           _panel.addInspect(290.0, 50.0, this, "out3");
           flag = true;
        }
    if (!flag && modelElementContains(x, y, 290.0, 60.0)) {
           _panel.addInspect(290.0, 60.0, this, "out4");
           flag = true;
        }
    if (!flag && modelElementContains(x, y, 290.0, 70.0)) {
           _panel.addInspect(290.0, 70.0, this, "out5");
           flag = true;
        }
    return flag;
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public boolean onClickModelAt(Panel _panel, double x, double y, int clickCount, boolean _ul, boolean shadow) {
   // A hit on a port opens its inspection and consumes the click; any other click goes to the
   // superclass with shadow forced to true.
   if (inspectAt(_panel, x, y, _ul, shadow)) {
     return true;
   }
   return super.onClickModelAt(_panel, x, y, clickCount, _ul, true);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public String getNameOf(Port<?, ?> port) {
   if (port == in) {
     return "in";
   }
   if (port == out1) {
     return "out1";
   }
   if (port == out2) {
     return "out2";
   }
   if (port == out3) {
     return "out3";
   }
   if (port == out4) {
     return "out4";
   }
   if (port == out5) {
     return "out5";
   }
   return super.getNameOf(port);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public boolean onShapeClick(int shapeId, int indexFromA0, double x, double y) {
   switch(shapeId) {
     // Clicks on the click-sensitive area (id 14) are reported handled without further action.
     case 14:
       return true;
   }
   return super.onShapeClick(shapeId, indexFromA0, x, y);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public int[] getShapeGroupContent(int shapeId) {
   switch(shapeId) {
   // Group -1 lists every shape id; group 0 is empty.
   case -1:
     return allShapeIds;
   case 0:
     return emptyShapeGroup;
   default:
     return super.getShapeGroupContent(shapeId);
   }
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public String getNameOfShape(int shapeId) {
   switch(shapeId) {
       case 1:
          return "line";
       case 2:
          return "line1";
       case 3:
          return "line2";
       case 4:
          return "line3";
       case 5:
          return "line4";
       case 7:
          return "roundRectangle";
       case 8:
          return "text1";
       case 9:
          return "text2";
       case 10:
          return "text3";
       case 11:
          return "text4";
       case 12:
          return "text5";
       case 13:
          return "text6";
       case 14:
          return "clickSensitiveArea";
   }
   return super.getNameOfShape(shapeId);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public ShapeType getShapeType(int shapeId) {
   switch(shapeId) {
   case -1:
     return SHAPE_GROUP;
   case 0:
     return SHAPE_GROUP;
   case 1:
     return SHAPE_LINE;
   case 2:
     return SHAPE_LINE;
   case 3:
     return SHAPE_LINE;
   case 4:
     return SHAPE_LINE;
   case 5:
     return SHAPE_LINE;
   case 7:
     return SHAPE_ROUNDED_RECTANGLE;
   case 8:
     return SHAPE_TEXT;
   case 9:
     return SHAPE_TEXT;
   case 10:
     return SHAPE_TEXT;
   case 11:
     return SHAPE_TEXT;
   case 12:
     return SHAPE_TEXT;
   case 13:
     return SHAPE_TEXT;
   case 14:
     return SHAPE_ROUNDED_RECTANGLE;
   }
   return super.getShapeType(shapeId);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public boolean isShapeVisible(int shapeId) {
   switch(shapeId) {
   // Counter texts for the outputs appear only after their port has passed someone; the input
   // counter (id 8) uses the superclass visibility.
   case 9: return out1.count() > 0;
   case 10: return out2.count() > 0;
   case 11: return out3.count() > 0;
   case 12: return out4.count() > 0;
   case 13: return out5.count() > 0;
   default:
       return super.isShapeVisible(shapeId);
   }
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public double getShapeX(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 1:
     return 270.0;
   case 2:
     return 270.0;
   case 3:
     return 290.0;
   case 4:
     return 270.0;
   case 5:
     return 270.0;
   case 7:
     return 268.0;
   case 8:
     return 260.0;
   case 9:
     return 298.0;
   case 10:
     return 298.0;
   case 11:
     return 298.0;
   case 12:
     return 298.0;
   case 13:
     return 298.0;
   case 14:
     return 265.0;
   }
   return super.getShapeX(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public double getShapeY(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 1:
     return 50.0;
   case 2:
     return 50.0;
   case 3:
     return 50.0;
   case 4:
     return 50.0;
   case 5:
     return 50.0;
   case 7:
     return 47.0;
   case 8:
     return 55.0;
   case 9:
     return 30.0;
   case 10:
     return 40.0;
   case 11:
     return 50.0;
   case 12:
     return 60.0;
   case 13:
     return 70.0;
   case 14:
     return 30.0;
   }
   return super.getShapeY(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public Color getShapeLineColor(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 1:
    // Each line is shaded by its own output's share of traffic, so the busiest route is drawn
    // darkest.
    return portColor(out1);
   case 2:
    return portColor(out2);
   case 3:
    return portColor(out3);
   case 4:
    return portColor(out4);
   case 5:
    return portColor(out5);
   case 7:
    return UtilitiesColor.darkOliveGreen;
   case 14:
    // The click area is outlined in red once initContext has set hasError; otherwise no outline
    // colour is returned.
    if(hasError) {
    return UtilitiesColor.red;
   }
    return null;
   }
   return super.getShapeLineColor(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public Color getShapeFillColor(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 7:
    return UtilitiesColor.yellowGreen;
   case 8:
    return UtilitiesColor.royalBlue;
   case 9:
    return UtilitiesColor.royalBlue;
   case 10:
    return UtilitiesColor.royalBlue;
   case 11:
    return UtilitiesColor.royalBlue;
   case 12:
    return UtilitiesColor.royalBlue;
   case 13:
    return UtilitiesColor.royalBlue;
   }
   return super.getShapeFillColor(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public LineStyle getShapeLineStyle(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 1:
     return LINE_STYLE_SOLID;
   case 2:
     return LINE_STYLE_SOLID;
   case 3:
     return LINE_STYLE_SOLID;
   case 4:
     return LINE_STYLE_SOLID;
   case 5:
     return LINE_STYLE_SOLID;
   case 7:
     return LINE_STYLE_SOLID;
   case 14:
     return LINE_STYLE_SOLID;
   }
   return super.getShapeLineStyle(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public double getShapeLineWidth(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 14:
     // The click area's line width follows getLevel() rather than a fixed value.
     return getLevel();
   }
   return super.getShapeLineWidth(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public double getShapeLineDx(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 1:
     return 16.0;
   case 2:
     return 16.0;
   case 3:
     return -20.0;
   case 4:
     return 16.0;
   case 5:
     return 16.0;
   }
   return super.getShapeLineDx(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public double getShapeLineDy(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 1:
     return -20.0;
   case 2:
     return -10.0;
   case 3:
     return 0.0;
   case 4:
     return 10.0;
   case 5:
     return 20.0;
   }
   return super.getShapeLineDy(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public double getShapeWidth(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 7:
     return 6.0;
   case 14:
     return 20.0;
   }
   return super.getShapeWidth(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public double getShapeHeight(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 7:
     return 6.0;
   case 14:
     return 40.0;
   }
   return super.getShapeHeight(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public double getShapeRadiusX(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 7:
     return 10.0;
   case 14:
     return 5.0;
   }
   return super.getShapeRadiusX(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public double getShapeRadiusY(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 7:
     return 10.0;
   case 14:
     return 5.0;
   }
   return super.getShapeRadiusY(shapeId, indexFromA0);
 }


 @Override
 @AnyLogicInternalCodegenAPI
 public Object getShapeText(int shapeId, int indexFromA0) {
   switch(shapeId) {
   // Counters show the live pass counts of the input and each output, formatted by format.
   case 8:     return format(in.count());
   case 9:     return format(out1.count());
   case 10:     return format(out2.count());
   case 11:     return format(out3.count());
   case 12:     return format(out4.count());
   case 13:     return format(out5.count());
   }
   return super.getShapeText(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public Font getShapeFont(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 8:
     return inCountFont;
   case 9:
     return out1CountFont;
   case 10:
     return out2CountFont;
   case 11:
     return out3CountFont;
   case 12:
     return out4CountFont;
   case 13:
     return out5CountFont;
   }
   return super.getShapeFont(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public TextAlignment getShapeTextAlignment(int shapeId, int indexFromA0) {
   switch(shapeId) {
   case 8:
     return ALIGNMENT_CENTER;
   case 9:
     return ALIGNMENT_LEFT;
   case 10:
     return ALIGNMENT_LEFT;
   case 11:
     return ALIGNMENT_LEFT;
   case 12:
     return ALIGNMENT_LEFT;
   case 13:
     return ALIGNMENT_LEFT;
   }
   return super.getShapeTextAlignment(shapeId, indexFromA0);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public Object getPersistentShape(int shapeId) {
   switch(shapeId) {
   case 0:
     return null;
   case 6:
     return persistentLine;
   }
   return super.getPersistentShape(shapeId);
 }

 @Override
 @AnyLogicInternalCodegenAPI
 public String getNameOfShape_xjal(Object shape) {
   // Only persistentLine maps to "line5". Any exception thrown while checking yields null instead
   // of falling through to the superclass.
   if(shape==null) {
     return null;
   }
   try {
     String name = checkNameOfShape_xjal(shape, persistentLine, "line5");
     if(name!=null) {
       return name;
     }
   } catch(Exception e) {
     return null;
   }
   return super.getNameOfShape_xjal(shape);
 }

   /**
    * Gray shade for the line towards the given output, darker for outputs that passed more pedestrians.
    */
   private Color portColor(OutPortPush out) {
       // max is the largest pass count among the five outputs; the line being shaded is measured
       // against it.
       int max = out1.count();
       if (out2.count() > max) {
           max = out2.count();
       }
       if (out3.count() > max) {
           max = out3.count();
       }
       if (out4.count() > max) {
           max = out4.count();
       }
       if (out5.count() > max) {
           max = out5.count();
       }
       // Integer arithmetic: count * 194 / (max + 1), clamped to 193. With max 9, a count of 9
       // gives 1746 / 10 = 174, a dark gray, and a count of 3 gives 582 / 10 = 58, a light one. A
       // count of 0 gives index 0, whose entry is null.
       int index = Math.min(grayPalette.length - 1, Math.round(out.count() * grayPalette.length / (max + 1)));
       return grayPalette[index];
   }

    public PedSelectOutput(Engine engine, Agent ownr, AgentList<? extends PedSelectOutput> dspace) {
        // Engine constructor: the superclass is set up first, then shapes and ports. The base
        // structure is built only when this exact class is the top-level type, so a subclass can
        // do that itself.
        super(engine, ownr, dspace);
        initShapes();
        in = new InPort(this);
        out1 = new OutPortPush(this);
        out2 = new OutPortPush(this);
        out3 = new OutPortPush(this);
        out4 = new OutPortPush(this);
        out5 = new OutPortPush(this);
   if (isTopLevelClass_xjal(PedSelectOutput.class)) {
     instantiateBaseStructure_xjal();
   }
    }

 @Override
 @AnyLogicInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

 @Override
 @AnyLogicInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
  }

 @AnyLogicInternalCodegenAPI
  private static void setupCoreStatics() {
  }

    /**
     * Sets the parameters directly after markParametersAreSet, so no onChange is triggered while
     * constructing.
     */
    public PedSelectOutput(double selectionMode, double chance1, double chance2, double chance3, double chance4, double chance5) {
        initShapes();
        in = new InPort(this);
        out1 = new OutPortPush(this);
        out2 = new OutPortPush(this);
        out3 = new OutPortPush(this);
        out4 = new OutPortPush(this);
        out5 = new OutPortPush(this);
     markParametersAreSet();
       this.selectionMode=selectionMode;
       this.chance1=chance1;
       this.chance2=chance2;
       this.chance3=chance3;
       this.chance4=chance4;
       this.chance5=chance5;
    }

   @Override
   void onFactStartup()
   {
    // outPorts must follow the out1 to out5 order, because routing and toString use its index as
    // the exit number. All six ports are registered here.
    outPorts = new OutPortPush[] { out1, out2, out3, out4, out5 };
    in.register();
    for (OutPortPush ou: outPorts) {
        ou.register();
    }
   }

 @AnyLogicInternalCodegenAPI
 public boolean isPublicPresentationDefined() {
     return false;
 }

  @Override
  @AnyLogicInternalCodegenAPI
  public void create() {
    super.create();
    // choiceByGroup is created here, before the monitor starts in start(), so the first grouped
    // pedestrian finds a map to read. onCreate runs only for the top-level class.
    initBuckets();
    setupInitialConditions_xjal(PedSelectOutput.class);

    if(isTopLevelClass_xjal(PedSelectOutput.class)) onCreate();
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void start() {
    super.start();
    // Arms inMonitor; until then no pedestrian is taken from the input.
    inMonitor.start();
    
    if(isTopLevelClass_xjal(PedSelectOutput.class)) onStartup();
  }

 @AnyLogicInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    // Replaces choiceByGroup with an empty map, dropping any stored group choices.
    initBuckets();
  }

 @AnyLogicInternalCodegenAPI
 private void initBuckets() {
    choiceByGroup = new HashMap<>();
 }

    @Override
    public AgentList<? extends PedSelectOutput> getPopulation() {
        return (AgentList<? extends PedSelectOutput>)super.getPopulation();
    }

    @Override
    public List<? extends PedSelectOutput> agentsInRange(double distance) {
        return (List<? extends PedSelectOutput>)super.agentsInRange(distance);
    }

   @Override
   public void onChange()
   {
      super.onChange();
      // Any parameter change makes inMonitor re-test its condition, in addition to the superclass
      // handling.
      inMonitor.onChange();
      
   }

    @SuppressWarnings("unchecked")
    @Override
    @AnyLogicInternalCodegenAPI
    public void onDestroy() {
     inMonitor.onDestroy();
      in.onDestroy();
      out1.onDestroy();
      out2.onDestroy();
      out3.onDestroy();
      out4.onDestroy();
      out5.onDestroy();
      // Detaches from every group still holding a remembered choice, then clears the map. Ports
      // are unregistered afterwards; outPorts is checked for null because it exists only after
      // onFactStartup.
      for (Group group : choiceByGroup.keySet()) {
          group.removeListener(this);
      }
      choiceByGroup.clear();
      in.unregister();
        if (outPorts != null) {
            for (OutPortPush ou : outPorts) {
                ou.unregister();
            }
        }
      super.onDestroy();
    }

 /**
  * Guards against too deep call chains and too many nested calls of this block type.
  */
 @Override
 final void initContext(CallContext callContext) {
          // Each nested call raises the shared level; more than 60 levels throws a wrapped
          // RuntimeException.
          int totalCount = (++callContext.level);
          if(totalCount > 60) {
              throw wrapException(new RuntimeException(Messages.get(Messages.CALL_DEPTH_EXCEEDED)));
          }
          // Also counts nested calls of this block type within the same context. The sixth one
          // sets hasError, which turns the click area's outline red, and throws before the count
          // is stored.
          Integer typeCount = callContext.counts.get(PedSelectOutput.class);
          if(typeCount==null) {
            typeCount = 0;
          }
          typeCount+=1;
          if(typeCount > 5) {
            hasError = true;
        throw wrapException(new RuntimeException(Messages.get(Messages.TYPE_CALL_DEPTH_EXCEEDED, 5, PedSelectOutput.class.getSimpleName())));
          }
          callContext.counts.put(PedSelectOutput.class, typeCount);
 }

}
