/*
 * Lays out AWT components from text lines that pin each component's four sides to a window edge, a
 * fixed position, a percentage of the window, another named component, or a distance of the
 * component's own size from its opposite side. Components are registered by name through
 * addLayoutComponent, and setInput then attaches a parsed constraint to each named one, so
 * components must be added before the input is read. Sizing and layout share per-side values that
 * initSLCs resets and findSize fills by calling set (and center) repeatedly until no side
 * resolves. With enlarging on, set grows the window and clears every side to force a full
 * re-solve. GetInfo seeds that search from component sizes, while layoutContainer solves against
 * the fixed container size and applies the bounds.
 */
package uiutil;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import util.JUtil;

/**
 * <pre>
 *  SuperLayout:  A CSS-Style layout manager for java
 *
 * Possible layout attributes include:
 *   west, east, north, south, [west,east,north,south]offset, name, fgcolor, bgcolor
 *
 * If name is defined, it is the name of an item in the layout which
 *  can be used as a starting point for relative positions, or for center
 *  positioning.  fgcolor and bgcolor should be defined as < or > #RRGGBB.
 *  offset is an integer part, with optional percent sign attached.  Will be
 *  calculated as PIXEL or PERCENT layout constraints as necessary.
 *
 * SIDE is a special keyword, which refers to the side of the window (not neccessarily
 *  the edge of a component)
 *
 * </pre>
 *
 */
public class SuperLayout implements LayoutManager
{
    /**
     * Marks a side whose pixel value is not yet resolved; initSLCs writes it into all four sides,
     * and findSize calls set only for sides still holding it.
     */
    public final static int NOVAL = -34567;

    /**
     * Maps each constraint name to its SLComp, which holds the component, its constraint and its
     * last measured width and height. Keys are the names given to Container.add, so adding a
     * second component under the same name replaces the first entry.
     */
    Hashtable components;

    public SuperLayout()
    {
        // The initial capacity of 20 only affects table growth and does not limit how many
        // components can be added.
        components = new Hashtable(20);
    }



    //  Necessary layout manager methods
    /////////////////////////////////////////

    public void addLayoutComponent( String name, Component comp )
    {
        // A null name is rejected because every lookup in this class, from setInput to relative
        // sides, is by name.
        if(name == null)
        {
            throw new IllegalArgumentException("cannot add to layout: constraint must be a string");
        }

        // The constraint stays null until setInput supplies a line for this name; until then
        // sizing still reads the component's size, but findSize, initSLCs and layoutContainer skip
        // it.
        SLComp slc = new SLComp(name, comp);
        components.put(name,slc);
    }
    public void removeLayoutComponent( Component comp )
    {
        // Scans by value because the table is keyed by name; the loop stops at the first entry
        // holding this component, so a component added under two names keeps its other entry.
        Enumeration e = components.keys();
        while(e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            SLComp slc = (SLComp) components.get(key);

            if(slc.comp == comp)
            {
                components.remove(key);
                break;  // we don't worry about multiple occurances...
            }
        }
    }
    public Dimension preferredLayoutSize(Container target)
    {
        // Preferred and minimum sizes run the same solve in GetInfo; only the source of each
        // component's size differs.
        return GetInfo(target, false);
    }
    public Dimension minimumLayoutSize(Container target)
    {
        return GetInfo(target, true);
    }

    public void layoutContainer(Container target)
    {
        // Re-reads every component's preferred size into slc.width and slc.height, which set and
        // center use; the enlarged size it returns is not used here.
        GetInfo(target, false);  // refresh the component sizes
        Insets i = target.getInsets();
        Dimension d = target.getSize();

        // Sides are solved in content coordinates, so the insets are removed here and added back
        // as the origin in setBounds.
        d.width -= (i.left + i.right);
        d.height -= (i.top + i.bottom);

        // GetInfo left values solved against its own enlarged window; clearing them makes findSize
        // recompute every side against the real content size.
        initSLCs();
        // With doEnlarge false, d is never grown, so components are fitted to the container as it
        // is, even if they end up overlapping or squeezed.
        findSize(target, d, false);


        Enumeration e = components.keys();
        while(e.hasMoreElements())
        {
            String name = (String) e.nextElement();
            SLComp slc = (SLComp) components.get(name);
            System.out.println("slc.comp = " + slc.comp);

            // Components that never received a constraint line keep whatever bounds they already
            // had.
            if(slc.cons == null)
            {
                System.out.println("slc.cons == null for " + name);
                continue;
            }

            // Width and height are the distances between opposite sides; for example west 10, east
            // 110 and a left inset of 4 give x 14 and width 100.
            slc.comp.setBounds(i.left+slc.cons.west.value,
                               i.top+slc.cons.north.value,
                               slc.cons.east.value - slc.cons.west.value,
                               slc.cons.south.value - slc.cons.north.value);
        }
    }




    ////////////////////////////////////////////////////////////////////////
    //  Functions for getting the layout-specific stuff working
    ////////////////////////////////////////////////////////////////////////

    public void setInput(BufferedReader br)
    {

        // Any exception, from reading or from parsing a line, stops the remaining lines after its
        // stack trace is printed; constraints applied before it stay in place.
        try
        {
            String line;

            while( (line = br.readLine()) != null)
            {
                // Lines shorter than five characters or starting with # are skipped as blank or
                // comment lines.
                if(line.length() < 5 || line.charAt(0) == '#')
                    continue; // No component name...

                SLConstraint con = new SLConstraint(line);
                // The parsed name selects the component, so components must already be added under
                // that name when setInput runs, as the demo methods do before pack.
                SLComp slc = (SLComp) components.get(con.name);

                if(slc == null)
                {
                    System.out.println("No component named "+
                                       con.name+" in container.");
                    continue;
                }

                // Colors are applied to the component at once rather than at layout time, so they
                // take effect even if some side later fails to resolve.
                if(con.bgColor != null)
                    slc.comp.setBackground(con.bgColor);
                if(con.fgColor != null)
                    slc.comp.setForeground(con.fgColor);

                // A later line for the same name replaces the earlier constraint entirely; its
                // sides are resolved on the next sizing or layout pass.
                slc.cons = con;

                System.out.println(con);


            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }






    /**
     * Centers a component between the side named by slci and the opposite side. c_i selects the
     * axis: 0 for horizontal, otherwise vertical. Returns 1 once both sides are set, and 0 while a
     * side it depends on is still unknown.
     */
    public int center(SLComp slc,
                      int c_i,
                      SLCInfo slci,
                      Dimension win_size,
                      boolean doEnlarge)
    {
        // Both this side and its opposite are written at the end, so once centering succeeds for
        // west or north, findSize does not call set for east or south separately.
        SLCInfo slco = slc.cons.getOpInfo(c_i);  // other side of this side
        int val0 = 0; // initialize these to make java happy...  they are necessary.
        int val1 = 0;

        // val0 is the start of the span and val1 its end; side types other than RELATIVE and SIDE
        // leave them at 0.
        switch(slci.type)    // handle slci--the side to be centered
        {
        case SLCInfo.RELATIVE:  // relative offset (west=Button2)
            {
                SLComp slc_rel = (SLComp) components.get(slci.rname);

                // A missing named component, or a named side not yet known, returns 0 so that
                // findSize retries in a later pass.
                if(slc_rel == null)
                    return 0;
                SLCInfo slci_rel = slc_rel.cons.getOpInfo(c_i);

                if(slci_rel.value == NOVAL)
                    return 0;

                val0 = slci_rel.value;  // xxx - add offset?  Probably should...
            }
            break;

        case SLCInfo.SIDE:
            // A window-edge side starts the span at coordinate 0.
            val0 = 0;
            break;
        }

        switch(slco.type)   // handle slco--the other side of this side
        {
         case SLCInfo.SIDE:
             // With the opposite side at the window edge, the span ends at the full width when c_i
             // is 0 and at the full height otherwise.
             if(c_i == 0)// west side
            {
                val1 = win_size.width;
            }
            else            // north side
            {
                val1 = win_size.height;
            }
             break;


         case SLCInfo.RELATIVE:
             {
                 SLComp slc_rel = (SLComp) components.get(slco.rname);

                 if(slc_rel == null)
                     return 0;
                 // Unlike the first switch, the end of the span is read with getInfo rather than
                 // getOpInfo on the named component.
                 SLCInfo slci_rel = slc_rel.cons.getInfo(c_i);

                 if(slci_rel.value == NOVAL)
                     return 0;

                 val1 = slci_rel.value;
             }
             break;
        }

        if(c_i == 0 )  // centering horizontally
        {
            // For example, val0=0, val1=300 and width=100 give a start of 100 and an end of 200.
            // The start is measured from val0.
            slci.value = val0 + (val1 - val0 - slc.width)/2;
            slco.value = slci.value + slc.width;
        }
        else
        {
            // Same arithmetic vertically: val0=0, val1=200 and height 40 give north 80 and south
            // 120. A component larger than its span gets a start before val0.
            slci.value = val0 + (val1 - val0 - slc.height)/2;
            slco.value = slci.value + slc.height;
        }

        // Returning 1 tells findSize a value changed, so another pass runs for sides that depend
        // on this one.
        return 1;
    }


    /////////////////////////////////////
    // Attribute type handling methods
    /////////////////////////////////////

    public int set(SLComp slc,
                     int c_i,
                     SLCInfo slci,
                     Dimension win_size,
                     boolean doEnlarge)
    {
        // Resolves one side, with c_i 0 to 3 for west, north, east and south as findSize passes
        // them, and returns 1 on progress or 0 when the side stays unresolved. When doEnlarge is
        // on and the component would not fit, it grows win_size, clears every side with initSLCs
        // and returns 1, so the whole solve restarts against the larger window. An offset of -999
        // hands the side to center instead.
        if(slci.offset == -999)  // centering code
            return center(slc, c_i, slci, win_size, doEnlarge);

        switch(slci.type)
        {
        case SLCInfo.UNKNOWN:
            // An unrecognized type is printed and leaves the switch to return 0, so this side
            // stays unresolved and is printed again on every pass.
            System.out.println("Don't know "+slci);
            break;

        case SLCInfo.ABSOLUTE:     // width/height or x/y
            {
                // Even indices (west, east) are horizontal and odd ones (north, south) vertical;
                // the value is the fixed position from the constraint.
                if(c_i % 2 == 0)
                {
                    slci.value = slci.pos;

                    // A position past the window's right edge grows the width to exactly that
                    // position, and the cleared sides are then solved again from scratch.
                    if(doEnlarge && slci.pos > win_size.width)
                    {
                        win_size.width = slci.value;
                        initSLCs();
                        return 1;
                    }
                }
                else
                {
                    slci.value = slci.pos;

                    if(doEnlarge && slci.value > win_size.height)
                    {
                        win_size.height = slci.value;
                        initSLCs();
                        return 1;
                    }
                }

                // Resize size of window to accomodate new component
                SLCInfo slco = slc.cons.getOpInfo(c_i);
                // Fit is checked only when the opposite side is already known, and only for west
                // and north. For example west 50 with width 80 against an east of 100 overflows,
                // so the width becomes at least 130 plus the west offset; 1 is returned either
                // way.
                if(slco.value != NOVAL)
                {
                    if(doEnlarge && c_i == 0 && slci.value +
                       slc.width > slco.value)
                    {
                        win_size.width = Math.max(slci.value +
                                                  slc.width + slci.offset,
                                                  win_size.width);
                        initSLCs();
                    }
                    else if(doEnlarge && c_i == 1 && slci.value +
                            slc.height > slco.value)
                    {
                        System.out.println("slci.value = " +
                                           slci.value + " > " +
                                           " slco.value = "
                                           + slco.value);
                        win_size.height = Math.max(slci.value +
                                                   slc.height+
                                                   slci.offset,
                                                   win_size.height);
                        initSLCs();
                    }
                }

                return 1;
            }


        case SLCInfo.PERCENTAGE:       // (widthOrHeight * percent) or (x/y * percent)
            if(c_i % 2 == 0)
            {
                // Integer arithmetic truncates: a 300-pixel width with pos 40 gives 120. Nothing
                // is enlarged here, so a percentage side follows the current window size.
                slci.value = (win_size.width * slci.pos)/100;
            }
            else
            {
                slci.value = (win_size.height * slci.pos)/100;
            }

            return 1;

        case SLCInfo.RELATIVE:
            {
                SLComp slc_rel = (SLComp) components.get(slci.rname);

                // A name with no registered component can never resolve, so the message repeats in
                // each pass that visits this side.
                if(slc_rel == null)
                {
                    System.out.println("Didn't find relative " + slci.rname);
                    return 0;
                }

                // The side is placed against the side that getOpInfo returns on the named
                // component, so that component must have it resolved first; otherwise 0 is
                // returned and a later pass retries.
                SLCInfo slci_rel = slc_rel.cons.getOpInfo(c_i);

                if(slci_rel.value == NOVAL)
                    return 0;

                // The offset moves the side away from the neighbour: with the neighbour's side at
                // 120 and offset 10, a west or north side becomes 130 and an east or south side
                // 110.
                if(c_i <= 1)  // west/north
                {
                    slci.value = slci_rel.value + slci.offset;
                }
                else // east/south
                {
                    slci.value = slci_rel.value - slci.offset;
                }


                // If the component then runs past the window's right or bottom edge, the window
                // grows to fit it exactly and every side is re-solved.
                if(doEnlarge && c_i == 0 &&
                   slci.value + slc.width > win_size.width)
                {
                    win_size.width = slci.value + slc.width;
                    initSLCs();
                    return 1;
                }
                else if(doEnlarge && c_i == 1 &&
                        slci.value + slc.height > win_size.height)
                {
                    win_size.height = slci.value + slc.height;
                    initSLCs();
                    return 1;
                }

                SLCInfo slco = slc.cons.getOpInfo(c_i);

                // With both sides known, a span narrower than the component widens the window by
                // the shortfall: west 100, east 160 and width 80 give a diff of 60 and add 20
                // pixels. This branch has no early return, so it reaches the return 1 below.
                if(slco.value != NOVAL && doEnlarge)
                {
                    int diff = Math.abs(slco.value - slci.value);

                    if((c_i %2 == 0) && diff < slc.width)
                    {
                        win_size.width += (slc.width - diff);
                        initSLCs();
                    }
                    else if((c_i%2 == 1) && diff < slc.height)
                    {

                        win_size.height += (slc.height - diff);
                        initSLCs();
                    }
                }



            }
            return 1;

        case SLCInfo.SIDE:
            if(c_i == 0) // west/left
            {
                // A window-edge side sits offset pixels in from its edge. With enlarging, the
                // window must hold the component plus that offset on both sides; for width 80 and
                // offset 5 it grows to at least 90, and the side is left for the re-solve rather
                // than set.
                if(doEnlarge && slc.width + 2*slci.offset > win_size.width)
                {
                    win_size.width = slc.width + 2*slci.offset;
                    initSLCs();
                    return 1;
                }

                slci.value = slci.offset;
                return 1;

            }
            else if (c_i == 1)  // north/top
            {
                if(doEnlarge && slc.height + 2*slci.offset > win_size.height)
                {
                    win_size.height = slc.height + 2*slci.offset;
                    initSLCs();
                    return 1;
                }

                slci.value = slci.offset;
                return 1;
            }
            else if (c_i == 2) // east/right
            {
                if(doEnlarge && slc.width + 2*slci.offset > win_size.width)
                {
                    win_size.width = slc.width + 2*slci.offset;
                    initSLCs();
                    return 1;
                }
                // East is measured back from the current width: width 300 and offset 5 give 295.
                slci.value = win_size.width - slci.offset;
                return 1;
            }
            else // south/bottom.  (3)
            {
                if(doEnlarge && slc.height + 2*slci.offset > win_size.height)
                {
                    win_size.height = slc.height + 2*slci.offset;
                    initSLCs();
                    return 1;
                }

                slci.value = win_size.height - slci.offset;
                return 1;
            }

        case SLCInfo.SIZE:  // bottomrightcorner + offset okay?  whatever
            {
                SLCInfo slco = slc.cons.getOpInfo(c_i);

                // The side lies one component size away from its opposite side, so that side must
                // be resolved first; for example an east of 200 and width 80 give a west of 120.
                if(slco.value == NOVAL)
                    return 0;

                if(c_i == 0)   // right of slco
                {
                    slci.value = slco.value - slc.width;
                    return 1;
                }
                else if(c_i == 1) // bottom of slco
                {
                    slci.value = slco.value - slc.height;
                    return 1;
                }
                else if (c_i == 2)  // left of slco
                {
                    slci.value = slco.value + slc.width;
                    // Growing the window here clears all sides but still returns 1, so findSize
                    // keeps looping and resolves them again.
                    if(doEnlarge && slci.value > win_size.width)
                    {
                        win_size.width = slci.value;
                        initSLCs();
                    }
                    return 1;
                }
                else
                {   // top of slco
                    slci.value = slco.value + slc.height;

                    if(doEnlarge && slci.value > win_size.height)
                    {
                        win_size.height = slci.value;
                        initSLCs();
                    }
                    return 1;
                }
            }
        }

        // Reached from the UNKNOWN case and for any type the switch does not list.
        return 0;
    }






    /**
     * Solves sides by fixed-point iteration: each pass visits every constrained component and
     * calls set for each unresolved side, in the order west, north, east, south, and passes repeat
     * while any call reports progress. Several passes can be needed because the Hashtable yields
     * components in no set order, so a side relative to another component may resolve only after
     * that one has. win_size is changed in place when enlarging, and the same object is returned.
     */
    public Dimension findSize(Container target,
                             Dimension win_size,
                             boolean doEnlarge)
    {
        // Starts at 1 so the first pass always runs.
        int updated = 1;    // have we updated anything since the last loop through?

        while (updated > 0)
        {

            updated = 0;
            Enumeration e = components.keys();
            while(e.hasMoreElements())
            {
                String name = (String) e.nextElement();
                SLComp slc = (SLComp) components.get(name);

                // Components without a constraint line are skipped and never count as progress.
                if(slc.cons == null)
                {
                    System.out.println("findSize slc.cons == null for " +
                                       name);
                    continue;
                }

                // Only unresolved sides are set, so a side already written by another call, such
                // as the far side center fills in, is not visited again.
                if(slc.cons.west.value == NOVAL)
                    updated += set(slc, 0, slc.cons.west, win_size,doEnlarge);

                if(slc.cons.north.value == NOVAL)
                    updated += set(slc, 1, slc.cons.north, win_size,doEnlarge);

                if(slc.cons.east.value == NOVAL)
                    updated += set(slc, 2, slc.cons.east, win_size,doEnlarge);

                if(slc.cons.south.value == NOVAL)
                    updated += set(slc, 3, slc.cons.south, win_size,doEnlarge);
            }
        }

        Enumeration e = components.keys();
        while(e.hasMoreElements())
        {
            String name = (String) e.nextElement();
            SLComp slc = (SLComp) components.get(name);
        }


        return win_size;
    }




    /**
     * Resets every side of every constrained component to NOVAL. set calls this after growing the
     * window because values computed against the smaller size, such as east sides or percentages,
     * would otherwise stay stale.
     */
    public void initSLCs()
    {
        Enumeration e = components.keys();
            while(e.hasMoreElements())
            {
                String name = (String) e.nextElement();
                SLComp slc = (SLComp) components.get(name);

                if(slc.cons == null)
                {
                    System.out.println("initSLCs slc.cons == null for " +
                                       name);
                    continue;
                }

                slc.cons.north.value = NOVAL;
                slc.cons.south.value = NOVAL;
                slc.cons.east.value = NOVAL;
                slc.cons.west.value = NOVAL;
            }
    }


    /**
     * Computes the container size the constraints need. The start size is the largest single width
     * and the largest single height, taken separately, so components of 80x20 and 40x100 start the
     * solve at 80x100; findSize with enlarging then grows it, and the insets are added last. doMin
     * picks minimum rather than preferred sizes, and either way they are stored in each SLComp.
     * With no components the result is just the insets.
     */
    public Dimension GetInfo(Container target, boolean doMin)
    {
        Dimension nsize = new Dimension(0,0);
        // Clears earlier solutions so that findSize starts with every side unresolved.
        initSLCs();


        Enumeration e = components.keys();

        while(e.hasMoreElements())
        {
            String name = (String) e.nextElement();
            SLComp slc = (SLComp) components.get(name);

            // grab the appropriate dimensions
            Dimension tmp;
            if(doMin)
            {
                tmp = slc.comp.getMinimumSize();
            }
            else
            {
                tmp = slc.comp.getPreferredSize();
            }

            if(tmp.width > nsize.width) nsize.width = tmp.width;
            if(tmp.height > nsize.height) nsize.height = tmp.height;

            // These stored sizes are what set, center and layoutContainer rely on, which is why
            // layoutContainer calls this method first.
            slc.width = tmp.width;
            slc.height = tmp.height;
        }

        // Sizes are solved without insets; the insets are added only to the returned total.
        nsize = findSize(target, nsize, true);
        Insets i = target.getInsets();
        nsize.width += (i.left + i.right);
        nsize.height += (i.top + i.bottom);
        return nsize;
    }

    /**********************************************************/
    ////////////////////////////////////////////////////////////
    /**********************************************************/



    public static void test1()
    {
        // Each demo adds named components first, because setInput looks them up by name, and pack
        // then asks for the preferred size and lays the frame out.
        try
        {
            String input = "LEFT north=SIDE west=SIDE\n"+
                "RIGHT north=SIDE east=SIDE\n"+
                "BOTTOM north=50 south=SIDE southoffset=5 west=50 east=SIDE\n";

            SuperLayout lm = new SuperLayout();
            Frame f = new Frame("test1");

            f.setLayout(lm);

            f.add("RIGHT", new Button("RIGHT"));
            f.add("LEFT", new Button("LEFT"));
            f.add("BOTTOM", new Button("BOTTOM"));


            lm.setInput(new BufferedReader(new StringReader(input)));

            f.pack();
            f.show();


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }


    public static void test2()
    {


        try
        {
            // Top's south is a percentage of the window height, and Middle1 is placed between Top
            // and Button1 by name.
            String input = "Top north=SIDE east=SIDE west=SIDE south=40%\n"+
                "Middle1 north=Top south=Button1 west=SIDE\n"+
                "Button1 south=SIDE west=SIDE\n"+
                "Button2 south=SIDE east=SIDE\n";

            SuperLayout lm = new SuperLayout();
            Frame f = new Frame("test2");

            f.setLayout(lm);

            f.add("Top", new Label("Top"));
            f.add("Middle1", new Label("Middle1"));
            f.add("Button1", new Button("Button1"));
            f.add("Button2", new Button("Button2"));


            lm.setInput(new BufferedReader(new StringReader(input)));

            f.pack();
            f.show();


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void test3()
    {

        try
        {
             // Middle3 carries westoffset=30, which set adds to the side read from Middle2,
             // leaving a 30-pixel gap between them.
             String input = "Top north=SIDE east=SIDE west=SIDE south=40%\n"+
                    "Middle1 north=Top west=SIDE\n"+
                    "Middle2 north=Top west=Middle1\n"+
                    "Middle3 north=Top west=Middle2 westoffset=30\n"+
                    "Bottom north=Middle3 south=Button1 west=SIDE east=SIDE\n"+
                    "Button1 south=SIDE west=SIDE\n"+
                    "Button2 south=SIDE east=SIDE\n";




            SuperLayout lm = new SuperLayout();
            Frame f = new Frame("test3");

            f.setLayout(lm);

            f.add("Top", new Label("Top"));
            f.add("Middle1", new Label("Middle1"));
            f.add("Middle2", new Label("Middle2"));
            f.add("Middle3", new Label("Middle3"));
            f.add("Bottom", new Label("Bottom"));
            f.add("Button1", new Button("Button1"));
            f.add("Button2", new Button("Button2"));


            lm.setInput(new BufferedReader(new StringReader(input)));

            f.pack();
            f.show();


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void imtest()
    {
        try
        {
            // The -999 north and south offsets send each toolbar button's north side to center,
            // which places the button midway between the window top and RateBar and sets its south
            // at the same time.
            String input = 
                "DisplayArea     north=SIDE east=SIDE west=SIDE south=FgColor offset=1\n"+
                "FgColor         north=SIDE northoffset=-999 south=RateBar southoffset=-999 west=SIDE\n"+
                "TalkArea        north=FgColor east=SIDE west=SIDE south=RateBar offset=1\n"+
                "RateBar         south=Zap west=SIDE east=SIDE\n"+
                "Zap             south=SIDE west=SIDE fgColor=#00FF00\n"+
                "Info            south=SIDE west=Zap bgColor=#FF0000\n"+
                "Cancel          south=SIDE east=SIDE fgColor=#FFFFFF bgColor=#000000\n"+
                "Send            south=SIDE east=Cancel\n"+
                "BgColor         north=SIDE northoffset=-999 south=RateBar southoffset=-999 west=FgColor\n"+
                "FontSmaller     north=SIDE northoffset=-999 south=RateBar southoffset=-999 west=BgColor westoffset=20\n"+
                "FontNormal      north=SIDE northoffset=-999 south=RateBar southoffset=-999 west=FontSmaller\n"+
                "FontBigger      north=SIDE northoffset=-999 south=RateBar southoffset=-999 west=FontNormal\n"+
                "Bold            north=SIDE northoffset=-999 south=RateBar southoffset=-999 west=FontBigger westoffset=20\n"+
                "Italic          north=SIDE northoffset=-999 south=RateBar southoffset=-999 west=Bold\n"+
                "Underline       north=SIDE northoffset=-999 south=RateBar southoffset=-999 west=Italic\n"+
                "";


            SuperLayout lm = new SuperLayout();
            Frame f = new Frame("IM Test");

            f.setLayout(lm);

            f.add("DisplayArea", new TextArea());
            f.add("FgColor", new Button("Fg"));
            f.add("BgColor", new Button("Bg"));
            f.add("FontSmaller", new Button("Av"));
            f.add("FontNormal", new Button("A"));
            f.add("FontBigger", new Button("^A"));
            f.add("Bold", new Button("B"));
            f.add("Italic", new Button("I"));
            f.add("Underline", new Button("U"));
            f.add("TalkArea", new TextArea());
            f.add("RateBar", new Label(" ---=== Rate Bar === ---", Label.CENTER));
            f.add("Zap", new Button("Zap"));
            f.add("Info", new Button("Info"));
            f.add("Cancel", new Button("Canel"));
            f.add("Send", new Button("Send"));



            lm.setInput(new BufferedReader(new StringReader(input)));

            f.pack();
            f.show();


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void buddytest()
    {
        try
        {
            // Ad has -999 west and east offsets with both sides on the window edge, so center
            // places it in the horizontal middle of the window.
            String input = 
                "Ad     \t north=SIDE east=SIDE eastoffset=-999 west=SIDE westoffset=-999\n"+
                "BuddyList       north=Ad northoffset=10 south=Info southoffset=10 west=SIDE east=SIDE\n"+
                "Info            south=SIDE west=SIDE\n"+
                "IM              south=SIDE west=Info\n"+
                "News            south=SIDE west=IM\n"+
                "Evil            south=SIDE west=News\n"+
                "";

            SuperLayout lm = new SuperLayout();
            Frame f = new Frame("Buddy List Test");

            f.setLayout(lm);

            MenuBar mb;
            // A MenuBar is not a Component, so it is never handed to this layout manager.
            f.setMenuBar(mb = new MenuBar());
            mb.add(new Menu("File"));

            f.add("Ad", new Label("Buy Aol"));
            f.add("BuddyList", new TextArea("Buddies\nGo\nHere\n"));
            f.add("Info", new Button("Info"));
            f.add("IM", new Button("Im"));
            f.add("News", new Button("News"));
            f.add("Evil", new Label("Evil"));



            lm.setInput(new BufferedReader(new StringReader(input)));

            f.pack();
            f.show();


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }




    public static void infotest()
    {
        try
        {
            // Caption and value labels share the 25% and 80% marks, captions ending there and
            // values starting there, and IM is centered horizontally through its -999 offsets.
            String input = 
            "Warnings     \t north=SIDE east=25%\n"+
            "IdleTime     \t north=Warnings east=25%\n"+
            "OnSince     \t north=IdleTime east=25%\n"+

            "WarningsA     \t north=SIDE west=25%\n"+
            "IdleTimeA     \t north=Warnings west=25%\n"+
            "OnSinceA     \t north=IdleTime west=25%\n"+

            "Class     \t north=SIDE east=80%\n"+
            "MemberS     \t north=Warnings east=80%\n"+
            "ClassA     \t north=SIDE west=80%\n"+
            "MemberSA     \t north=Warnings west=80%\n"+

            "DisplayArea\t north=OnSince south=RateBar east=SIDE west=SIDE\n"+
            "RateBar         south=IM west=SIDE east=SIDE\n"+
            "IM              south=SIDE west=SIDE westoffset=-999 east=SIDE eastoffset=-999\n"+
            "";

            SuperLayout lm = new SuperLayout();
            Frame f = new Frame("Info Test");

            f.setLayout(lm);

            f.add("Warnings", new Label("Warnings:"));
            f.add("WarningsA", new Label(""+0));
            f.add("IdleTime", new Label("Idle Time:"));
            f.add("IdleTimeA", new Label(""+1));
            f.add("OnSince", new Label("On Since:"));
            f.add("OnSinceA", new Label(""+2));
            f.add("Class", new Label("Class:"));
            f.add("ClassA", new Label(""+3));
            f.add("MemberS", new Label("Member Since:"));
            f.add("MemberSA", new Label(""+4));
            f.add("DisplayArea", new TextArea("Info goes here"));
            f.add("RateBar", new Label(" ---=== Rate Bar === ---", Label.CENTER));
            f.add("IM", new Button("IM"));



            lm.setInput(new BufferedReader(new StringReader(input)));

      
            f.pack();
            f.show();


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    
    public static void main(String[] args)
    {
        // Opens all six demo frames in turn, each laid out by its own SuperLayout instance, then
        // calls JUtil.sleep.
        test1();
        test2();
        test3();

        imtest();
        buddytest();
        infotest();

        JUtil.sleep(10000);
    }
    
    
}
