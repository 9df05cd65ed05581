/*
 * Represents a region built from member regions combined left to right by set operations, and
 * answers point membership, bounding tiles and formula text for it. The regions list holds the
 * operands, and the relations list holds byte ids from SetRelations; the relation at index i-1
 * joins the result so far with region i. The mutators append to both lists and then rebuild the
 * cached tile. contains folds each member's test through calculateSetFunction, while getFormula
 * and getDisplayFormula render the same fold as text. SetRelations maps constant names, sign masks
 * and numeric ids to relations and supplies their signs.
 */
package hu.welrera.zone;

import hu.welrera.ZureZones;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class ZoneRegionSet extends ZoneRegion {

   /**
    * The ids of the SetRelations values, as stored and as the switches below read them.
    */
   private static final byte REL_ADD = 1;
   private static final byte REL_SECT = -2;
   private static final byte REL_C_A = -3;
   private static final byte REL_C_B = -4;
   private static final byte REL_SYMDIF = -5;

   /**
    * Each constant pairs an id with a regex character class. A key matches only when the whole
    * string is one character of that class, because String.matches tests the full input: "U"
    * matches ADDITION but "UU" does not.
    */
   public static enum SetRelations {
      ADDITION(REL_ADD, "[uU+&]")
      , INTERSECT(REL_SECT, "[n\\*×]")
      , COMPLEMENT_A(REL_C_A, "[\\\\-]")
      , COMPLEMENT_B(REL_C_B, "[\\/÷]")
      , SYMMETRIC_DIFFERENCE(REL_SYMDIF, "[\\^#]");

      private byte val;
      private String wordMask;

      public String getWordMask() {
         return this.wordMask;
      }

      public boolean matches(String key) {
         try {
            return key.matches(this.wordMask);
         } catch (Exception e) {
            Bukkit.getConsoleSender().sendMessage("[§rZure§r] §cInvalid regex: \"§e" + this.wordMask + "§c\"");
            return false;
         }
      }

      private SetRelations(byte val, String wordMask) {
         this.val = val;
         this.wordMask = wordMask;
      }

      public byte getIndex() {
         return this.val;
      }

      /**
       * Returns a boxed byte so that a string naming no relation can yield null.
       */
      public static Byte parseID(String string) {
         SetRelations rel = parse(string);
         return rel != null ? rel.val : null;
      }

      /**
       * Lookup runs in three steps and the first hit wins: exact constant name, then each sign
       * mask in declaration order, then a numeric id. "INTERSECT" hits the first step and "*" the
       * second. "-3" passes the masks, which accept one character only, and resolves by id to
       * COMPLEMENT_A. "7" parses as a byte but matches no id, so the result is null.
       */
      public static SetRelations parse(String string) {
         try {
            SetRelations rel = valueOf(string);
            if (rel != null) {
               return rel;
            }
         } catch (Exception e) {
            // not a constant name; fall back to the sign masks and numeric ids
         }

         for (SetRelations sr : values()) {
            if (sr.matches(string)) {
               return sr;
            }
         }

         try {
            byte b = Byte.parseByte(string);
            return parse(b);
         } catch (NumberFormatException e) {
            return null;
         }
      }

      /**
       * Scans the constants in order and returns null for a byte that no relation uses.
       */
      public static SetRelations parse(byte b) {
         for (SetRelations sr : values()) {
            if (sr.val == b) {
               return sr;
            }
         }

         return null;
      }

      /**
       * An unknown id renders as a fallback sign instead of failing, so formulas holding stray ids
       * still print.
       */
      public static final char getDefaultDisplaySign(byte id) {
         switch (id) {
            case REL_SYMDIF:
               return '∗';
            case REL_C_B:
               return '∕';
            case REL_C_A:
               return '∖';
            case REL_SECT:
               return '⋂';
            case REL_ADD:
               return '⋃';
            default:
               return '⊗';
         }
      }

      public static final char getDefaultEditSign(byte id) {
         switch (id) {
            case REL_SYMDIF:
               return '^';
            case REL_C_B:
               return '/';
            case REL_C_A:
               return '\\';
            case REL_SECT:
               return 'n';
            case REL_ADD:
               return 'U';
            default:
               return '?';
         }
      }
   }

   /**
    * The two lists are parallel with an offset of one: for n regions the mutators keep n-1
    * relations, because the first region only starts the fold and has no relation of its own.
    */
   protected ArrayList<ZoneRegion> regions;
   protected ArrayList<Byte> relations;
   protected Tile tile;

   public ZoneRegionSet(String wName) {
      super(wName);
      this.regions = new ArrayList();
      this.relations = new ArrayList();
   }

   public ZoneRegionSet(World w) {
      super(w != null ? w.getName() : null);
      this.regions = new ArrayList();
      this.relations = new ArrayList();
   }

   @Deprecated
   public ZoneRegionSet(String wName, ArrayList<ZoneRegion> regions) {
      super(wName);
      this.regions = regions;
      this.generateEnclosingCuboid();
   }

   /**
    * ArrayList.clone is shallow, so the copy shares the member regions.
    */
   public ArrayList<ZoneRegion> copyRegionList() {
      return (ArrayList) this.regions.clone();
   }

   public ArrayList<Byte> copyRelations() {
      return (ArrayList) this.relations.clone();
   }

   @Deprecated
   public boolean contains(ZoneRegion region) {
      return this.regions.contains(region);
   }

   /**
    * The first region added only seeds the set; an ADDITION relation is recorded from the second
    * region on.
    */
   public ZoneRegionSet unioRegion(ZoneRegion region) {
      this.regions.add(region);
      if (this.regions.size() > 1) {
         this.relations.add(Byte.valueOf(SetRelations.ADDITION.getIndex()));
      }
      this.updateTile();
      return this;
   }

   /**
    * Records COMPLEMENT_A, which removes the new region from everything combined before it.
    */
   public ZoneRegionSet extractionRegion(ZoneRegion region) {
      this.regions.add(region);
      if (this.regions.size() > 1) {
         this.relations.add(Byte.valueOf(SetRelations.COMPLEMENT_A.getIndex()));
      }
      this.updateTile();
      return this;
   }

   /**
    * The id is stored unchecked; an id that no relation uses makes contains yield false at that
    * step of the fold.
    */
   public ZoneRegionSet expandFormula(ZoneRegion region, byte function) {
      this.regions.add(region);
      if (this.regions.size() > 1) {
         this.relations.add(Byte.valueOf(function));
      }
      this.updateTile();
      return this;
   }

   /**
    * Toggles between a formula F and Everything minus F. When F has several regions, they first
    * move into a nested set, which takes over the list objects themselves, so the subtraction
    * covers the whole formula and not just its first member. Undoing unwraps a nested second
    * member back into this set, or otherwise drops Everything and its relation.
    */
   public ZoneRegionSet invert() {
      if (!this.isFullyInverted()) {
         if (this.regions.size() > 1) {
            ZoneRegionSet newSet = new ZoneRegionSet(this.wName);
            newSet.regions = this.regions;
            newSet.relations = this.relations;
            this.regions = new ArrayList();
            this.regions.add(newSet);
            this.relations = new ArrayList();
         }

         // Everything goes in front so that the single C_A relation reads Everything minus the
         // rest; for example, [A] becomes [Everything, A] with relations [C_A].
         this.regions.add(0, ZoneRegion.Everything);
         this.relations.add(Byte.valueOf(REL_C_A));
      } else if (this.regions.get(1) instanceof ZoneRegionSet) {
         ZoneRegionSet zrs = (ZoneRegionSet) this.regions.get(1);
         this.relations = zrs.relations;
         this.regions = zrs.regions;
      } else {
         this.regions.remove(0);
         this.relations.clear();
      }

      this.updateTile();
      return this;
   }

   /**
    * Recognizes only the exact two-member shape that invert builds.
    */
   public boolean isFullyInverted() {
      if (this.regions.size() == 2) {
         return this.regions.get(0).equals(ZoneRegion.Everything) && this.relations.get(0).equals(Byte.valueOf(REL_C_A)) ? true : false;
      } else {
         return false;
      }
   }

   public void clear() {
      this.regions.clear();
      this.relations.clear();
      this.tile = ZoneRegion.Nothing;
   }

   public boolean isEmpty() {
      return this.regions.size() > 0 ? false : true;
   }

   /**
    * Evaluates strictly left to right with no precedence. Regions A, B, C with relations ADDITION
    * then COMPLEMENT_A mean (A ∪ B) \ C. For a point in A and C: true, then true ∪ false = true,
    * then true \ true = false.
    */
   public boolean contains(double x, double y, double z) {
      if (this.regions.size() > 0) {
         boolean result = this.regions.get(0).contains(x, y, z);
         if (this.regions.size() > 1) {
            for (int i = 1; i < this.regions.size(); ++i) {
               result = calculateSetFunction(result, this.regions.get(i).contains(x, y, z), this.relations.get(i - 1).byteValue());
            }

            return result;
         } else {
            return result;
         }
      } else {
         return false;
      }
   }

   public static final boolean calculateSetFunction(boolean current, boolean target, byte function) {
      return calculateSetFunctionX(current, target, function);
   }

   /**
    * current is the result so far and target is the next region's test. COMPLEMENT_A keeps points
    * in the accumulated set but not in the new region. COMPLEMENT_B keeps points in the new region
    * but not in the accumulated set. Any other id gives false.
    */
   public static final boolean calculateSetFunctionX(boolean current, boolean target, byte function) {
      switch (function) {
         case REL_SYMDIF:
            return current ^ target;
         case REL_C_B:
            if (!current && target) {
               return true;
            }

            return false;
         case REL_C_A:
            if (current && !target) {
               return true;
            }

            return false;
         case REL_SECT:
            if (current && target) {
               return true;
            }

            return false;
         case REL_ADD:
            if (!current && !target) {
               return false;
            }

            return true;
         default:
            return false;
      }
   }

   /**
    * The tile is the combined bounding cuboid of all members, whatever their relations, so it can
    * only overestimate the set. A set with no members has the Nothing tile, as clear leaves it.
    */
   protected Tile updateTile() {
      Bukkit.getConsoleSender().sendMessage("[§bZure§r] §bComplex tile update!");
      // Resetting to null lets the loop tell the first member, whose cuboid becomes the start,
      // from later members that are merged into it.
      this.tile = null;
      Iterator<ZoneRegion> iterator = this.regions.iterator();

      while (iterator.hasNext()) {
         ZoneRegion zr = iterator.next();
         ZoneRegion.Cuboid smallCub = zr.toTile().enclosingCuboid();
         // A member without an enclosing cuboid is treated as unbounded: the whole set becomes
         // Everything and the remaining members are not examined.
         if (smallCub == null) {
            this.tile = ZoneRegion.Everything;
            break;
         }

         if (this.tile != null) {
            if (this.tile instanceof ZoneRegion.Cuboid) {
               ((ZoneRegion.Cuboid) this.tile).expandToInclude(smallCub);
            }
         } else {
            // The first cuboid is cloned before later members grow it, and it is given this set's
            // world.
            this.tile = smallCub.clone();
            this.tile.setWorld(this.wName);
         }
      }
      if (this.tile == null) {
         this.tile = ZoneRegion.Nothing;
      }

      Bukkit.getConsoleSender().sendMessage("[§bZure§r]   §rtile class: " + this.tile.getClass().getSimpleName());
      return this.tile;
   }

   public Tile toTile() {
      ZureZones.getInstance().getLogger().debug("§bZoneRegionSet tile request");
      // The tile is cached. It is rebuilt when it is null and each time a region is added or the
      // set is inverted.
      return this.tile != null ? this.tile : this.updateTile();
   }

   /**
    * Uses the same cache as toTile, without the debug log.
    */
   protected Tile getStaticTile() {
      return this.tile != null ? this.tile : this.updateTile();
   }

   @Deprecated
   protected void generateEnclosingCuboid() {
   }

   public int regionCount() {
      return this.regions.size();
   }

   /**
    * Reads the field directly and never rebuilds it. When no tile is cached, or the tile is
    * Everything or Nothing, the result is (-1, -1, -1).
    */
   public Vector size() {
      return this.tile instanceof ZoneRegion.Cuboid ? ((ZoneRegion.Cuboid) this.tile).getHighPoint().subtract(((ZoneRegion.Cuboid) this.tile).getLowPoint()) : new Vector(-1, -1, -1);
   }

   /**
    * The copy shares the member regions, gets its own relation list, and has no cached tile until
    * one is requested.
    */
   public ZoneRegionSet clone() {
      ZoneRegionSet copy = new ZoneRegionSet(this.wName, (ArrayList) this.regions.clone());
      if (this.relations != null) {
         copy.relations = (ArrayList) this.relations.clone();
      }
      return copy;
   }

   /**
    * A single region returns its own formula unwrapped, and an empty set returns Formula.Nothing.
    * Otherwise, regions A and B with relation ADDITION give "Complex{" + A's formula + " U " + B's
    * formula + "}", which Formula.fromString parses back.
    */
   public Formula getFormula() {
      String formula = "";
      if (this.regions.size() > 0) {
         if (this.regions.size() > 1) {
            formula = formula + "Complex{" + this.regions.get(0).getFormula();

            for (int i = 1; i < this.regions.size(); ++i) {
               formula = formula + " " + SetRelations.getDefaultEditSign(this.relations.get(i - 1).byteValue()) + " " + this.regions.get(i).getFormula();
            }

            formula = formula + "}";
            return Formula.fromString(formula);
         } else {
            return this.regions.get(0).getFormula();
         }
      } else {
         return Formula.Nothing;
      }
   }

   /**
    * Differs from getFormula only in the joining signs; the members are still rendered with their
    * getFormula.
    */
   public Formula getDisplayFormula() {
      String formula = "";
      if (this.regions.size() > 0) {
         if (this.regions.size() > 1) {
            formula = formula + "Complex{" + this.regions.get(0).getFormula();

            for (int i = 1; i < this.regions.size(); ++i) {
               formula = formula + " " + SetRelations.getDefaultDisplaySign(this.relations.get(i - 1).byteValue()) + " " + this.regions.get(i).getFormula();
            }

            formula = formula + "}";
            return Formula.fromString(formula);
         } else {
            return this.regions.get(0).getFormula();
         }
      } else {
         return Formula.Nothing;
      }
   }

   public String toString() {
      return "ZoneRegionSet{" + this.getFormula().toString().replace("Complex{(.*)}", "$1") + "}";
   }

   @Deprecated
   public void loadFormula(String formula) {
   }
}
