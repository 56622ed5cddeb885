/*
 * Parses lines of the form "src->dst,dst:text" from content into boxes, searches for a layout and
 * draws it as a flowchart with arrows. initial_all must run after content is set: it resets the
 * maps, fills hash through fix_content and sets init. The next onDraw then runs 1000 random trials
 * of calculate and snapshots the placement with the smallest total squared edge length into best.
 * draw_best paints best on screen, and also into vBitmap through save_paint, while onDraw frames
 * the area that placements are drawn from.
 */
package com.elsalin.flowchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Maze extends View {
    /**
     * Filled by save_paint; the image is left in this field for the caller.
     */
    Bitmap vBitmap;
    Random rand = new Random();
    String content = "";
    String last_content = "";
    /**
     * Offset added to every drawn coordinate; initial_all resets it to zero.
     */
    float shift_x = 0;
    float shift_y = 0;
    /**
     * These scale the half-width and half-height of the placement area, which are
     * w_ratio*rate*max_w and h_ratio*rate*max_h.
     */
    float w_ratio = 1;
    float h_ratio = 2;
    /**
     * Working layout keyed by source id; calculate overwrites each node's x and y on every trial.
     */
    HashMap<Integer, Node> hash ;
    /**
     * Snapshot of the best trial. Nodes are rebuilt here because the hash nodes move again on the
     * next trial.
     */
    HashMap<Integer, Node> best ;
    /**
     * The keys of hash, giving a fixed order for the pairwise overlap test.
     */
    List<Integer> list;
    float max_w,max_h,max_x,max_y,min_x,min_y;
    int best_sum = Integer.MAX_VALUE;
    /**
     * True from initial_all until onDraw has run the search once, so later redraws reuse best
     * without searching again.
     */
    boolean init ;

    public Maze(Context context) {
        super(context);
    }

    public Maze(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Maze(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Maze(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        if(init){
            // Each trial scores a fresh random placement, and only a strictly lower score replaces
            // best_sum and the snapshot. The keys are the same in every trial, so put overwrites
            // every entry of best.
            for (int iteration =0 ; iteration<1000 ; iteration ++ ){
                int sum = calculate();
                if( sum < best_sum ){
                    best_sum = sum;
                    for(Integer key : hash.keySet()){
                        best.put(key , new Node(hash.get(key).src,hash.get(key).dst,hash.get(key).content,
                                hash.get(key).x,hash.get(key).y,hash.get(key).w,hash.get(key).h,hash.get(key).color)) ;
                    }
                }
            }
            init = false ;
        }

        // Edges and boxes are drawn first, then the frame.
        draw_best(canvas,paint,shift_x,shift_y);
        max_x = Integer.MIN_VALUE ;
        min_x = Integer.MAX_VALUE ;
        max_y = Integer.MIN_VALUE ;
        min_y = Integer.MAX_VALUE ;
        for(Integer key : best.keySet()){
            if( best.get(key).x > max_x )
                max_x = best.get(key).x + best.get(key).w ;
            if( best.get(key).x < min_x )
                min_x = best.get(key).x ;
            if( best.get(key).y > max_y )
                max_y = best.get(key).y + best.get(key).h*2 ;
            if( best.get(key).y < min_y )
                min_y = best.get(key).y ;
        }
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5);
        // rate grows with the node count. With 4 nodes rate is 3, so with ratios 1 and 2 the frame
        // spans 6*max_w across and 12*max_h down, the same box that calculate places nodes in.
        float rate = (float)Math.sqrt(best.size())+1 ;
        // The four lines are the top, left, right and bottom edges of that box, centred on the
        // view plus the shift.
        canvas.drawLine((int)(shift_x+getWidth()/2-w_ratio*rate*max_w),(int)(shift_y+getHeight()/2-h_ratio*rate*max_h),
                (int)(shift_x+getWidth()/2+w_ratio*rate*max_w),(int)(shift_y+getHeight()/2-h_ratio*rate*max_h),paint);
        canvas.drawLine((int)(shift_x+getWidth()/2-w_ratio*rate*max_w),(int)(shift_y+getHeight()/2-h_ratio*rate*max_h),
                (int)(shift_x+getWidth()/2-w_ratio*rate*max_w),(int)(shift_y+getHeight()/2+h_ratio*rate*max_h),paint);
        canvas.drawLine((int)(shift_x+getWidth()/2+w_ratio*rate*max_w),(int)(shift_y+getHeight()/2+h_ratio*rate*max_h),
                (int)(shift_x+getWidth()/2+w_ratio*rate*max_w),(int)(shift_y+getHeight()/2-h_ratio*rate*max_h),paint);
        canvas.drawLine((int)(shift_x+getWidth()/2+w_ratio*rate*max_w),(int)(shift_y+getHeight()/2+h_ratio*rate*max_h),
                (int)(shift_x+getWidth()/2-w_ratio*rate*max_w),(int)(shift_y+getHeight()/2+h_ratio*rate*max_h),paint);
    }

    void draw_best(Canvas canvas, Paint paint, float shift_x, float shift_y ){
        for(Integer key: best.keySet()){
            int k1 = key ;
            // A dst id with no node of its own fails the null check below, so no line is drawn for
            // it.
            List<Integer> keys = best.get(k1).dst ;
            for(int j=0 ; j<keys.size() ; j++){
                int k2 = keys.get(j) ;
                if( null != best.get(k1) &&  null != best.get(k2) ) {
                    // The edge takes the colour of its source box; six hex digits give an opaque
                    // colour.
                    paint.setColor(Color.parseColor("#" + String.format("%06x", best.get(k1).color)));
                    paint.setStrokeWidth(10);
                    // Both ends are box centres, since a box spans w across and 2h down.
                    float px = best.get(k1).x + shift_x + best.get(k1).w/2 ;
                    float py = best.get(k1).y + shift_y + best.get(k1).h ;
                    float qx = best.get(k2).x + shift_x + best.get(k2).w/2 ;
                    float qy = best.get(k2).y + shift_y + best.get(k2).h ;
                    canvas.drawLine(px, py, qx, qy, paint);

                    // direction of the line in degrees, used to draw the arrow head at the destination end
                    float angle ;
                    if(qx-px < 0){
                        angle = (float) ((Math.PI+Math.atan((qy-py)/(qx-px))) * 360 / 2 / Math.PI) ;
                    }else{
                        angle = (float) ((  Math.atan( (qy-py)/(qx-px) )  ) * 360 / 2 / Math.PI) ;
                    }

                    Path arrow = new Path() ;
                    // Triangle pointing into the destination. angle-180 faces back toward the
                    // source, so the tip lies 50 back from the centre, and the two base corners
                    // lie 100 back at 10 degrees to either side, because angle+170 equals
                    // angle-190.
                    arrow.moveTo( (float) (qx + 50 * Math.cos(2 * Math.PI * (angle-180) / 360)) ,
                            (float) ( qy + 50 * Math.sin(2 * Math.PI * (angle-180) / 360) ) );
                    arrow.lineTo( (float) ( qx + 100 * Math.cos(2 * Math.PI * (angle-170) / 360) ) ,
                            (float)  ( qy + 100 * Math.sin(2 * Math.PI * (angle-170) / 360) ) );
                    arrow.lineTo( (float)  (qx + 100 * Math.cos(2 * Math.PI * (angle+170) / 360) ) ,
                            (float) (qy + 100 * Math.sin(2 * Math.PI * (angle+170) / 360) ) );
                    arrow.close() ;
                    canvas.drawPath(arrow, paint);
                }
            }
        }

        // Boxes are drawn after all lines so they cover the line ends at their centres.
        for(Integer key: best.keySet()){
            best.get(key).draw(canvas,paint,shift_x,shift_y);
        }
    }

    void initial_all(){
        // fix_content only adds to hash, so fresh maps here keep old nodes from surviving a new
        // content.
        hash = new HashMap<Integer, Node>();
        best = new HashMap<Integer, Node>();
        list = new ArrayList<>();
        // These start values let any parsed node raise them; with no line parsed they stay
        // negative.
        max_w = Integer.MIN_VALUE ;
        max_h = Integer.MIN_VALUE ;
        best_sum = Integer.MAX_VALUE ;
        init = true ;
        shift_x = 0 ;
        shift_y = 0 ;
        fix_content();
        // The search itself runs in the next onDraw, which reads getWidth and getHeight.
        postInvalidate();
    }

    void fix_content(){
        // Example: "1 -> 2, 3: Start" gives src 1, dst [2, 3] and text " Start" with its leading
        // space.
        String lines[] = content.split("\n") ;
        for(int i=0 ; i<lines.length ; i++){
            try {
                String parts[] = lines[i].trim().split(":") ;
                // Spaces are dropped from the head for the pattern test, and each id is trimmed
                // when read. Text after a second colon is not kept.
                String compact = (parts[0].replace(" ", "")) + ":" + parts[1] ;
                // The pattern allows an empty source id, but parseInt then throws and the outer
                // catch drops the line. A line with no colon fails on parts[1] the same way.
                Pattern pattern = Pattern.compile("\\d*->\\d*(,\\d*)*:.*") ;
                Matcher matcher = pattern.matcher(compact) ;
                if(matcher.matches()){
                    String ids[] = parts[0].split("->",-1) ;
                    int src = Integer.parseInt( ids[0].trim() ) ;
                    String dst_ids[] = ids[1].split(",") ;
                    String text = parts[1] ;
                    List<Integer> dst_all_list = new ArrayList<>();
                    for(int j=0 ; j<dst_ids.length ; j++){
                        try {
                            // Non-numeric or empty dst entries are skipped, so "1->:x" yields a
                            // node with no edges.
                            dst_all_list.add(Integer.parseInt( dst_ids[j].trim() ));
                        }catch (Exception e){
                            continue;
                        }
                    }
                    // A repeated source id replaces the node from the earlier line.
                    hash.put( src , new Node( src , dst_all_list ,text )) ;
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        for(Integer i : hash.keySet()){
            hash.get(i).print();
        }
        // max_w and max_h size the placement area that calculate and onDraw use.
        for(Integer i : hash.keySet()){
            if( hash.get(i).w > max_w )
                max_w = hash.get(i).w ;
            if( hash.get(i).h > max_h )
                max_h = hash.get(i).h ;
            list.add(i);
        }
    }

    int calculate(){
        // This is the same rate as in onDraw, so placements fall inside the drawn frame.
        float rate = (float)Math.sqrt(hash.size())+1 ;
        int cnt = 0 ;
        while(true){
            for(Integer key : hash.keySet()){
                // The nextInt bound is the area width minus the box width, so x runs from the left
                // edge to the right edge less w and the box stays inside. y uses 2h, the drawn
                // height. The bound stays positive because rate is at least 2 and max_w is at
                // least w.
                hash.get(key).x = getWidth()/2 + rand.nextInt((int)(2*w_ratio*rate*max_w - hash.get(key).w)) - w_ratio*rate*max_w ;
                hash.get(key).y = getHeight()/2 + rand.nextInt((int)(2*h_ratio*rate*max_h - hash.get(key).h*2)) - h_ratio*rate*max_h ;
            }
            int flag = 0 ;
            // Two boxes clash when their top-left corners are closer than the root of the summed
            // squared half-diagonals of both boxes, each enlarged to 1.5w by 3h. The first clash
            // abandons the placement and a new one is drawn.
            for(int i=0 ; i<list.size() ; i++){
                float x = hash.get(list.get(i)).x ;
                float y = hash.get(list.get(i)).y ;
                float obj1_w = (float)((hash.get(list.get(i)).w)*1.5) ;
                float obj1_h = (hash.get(list.get(i)).h)*3 ;
                for(int j=i+1 ; j<list.size() ; j++){
                    float xx = hash.get(list.get(j)).x ;
                    float yy = hash.get(list.get(j)).y ;
                    float obj2_w = (float)((hash.get(list.get(j)).w)*1.5) ;
                    float obj2_h = (hash.get(list.get(j)).h)*3 ;
                    double dist = Math.pow(Math.abs(xx - x), 2) + Math.pow(Math.abs(yy - y), 2) ;
                    if(
                            dist < Math.pow(obj1_w/2,2) + Math.pow(obj1_h/2,2) + Math.pow(obj2_w/2,2) + Math.pow(obj2_h/2,2)
                    ){
                        flag = 1 ;
                        break;
                    }
                }
                if(flag==1){
                    break;
                }
            }
            if(flag==0) {
                break;
            }else{
                // cnt reaches 1001 after 1001 retries, so at most 1002 placements are tried, and
                // the last one is kept even if boxes still overlap.
                if(cnt>1000) {
                    break;
                }
                cnt +=1 ;
            }
        }
        // The score is the sum of squared distances between top-left corners over each edge whose
        // two ends both exist, so a lower score means shorter edges. The compound += narrows each
        // double sum back to int.
        int res = 0 ;
        for(Integer src : hash.keySet()){
            int k1 = src ;
            List<Integer> keys = hash.get(k1).dst ;
            for(int j=0 ; j<keys.size() ; j++){
                int k2 = keys.get(j) ;
                if( null != hash.get(k1) &&  null != hash.get(k2) ) {
                    res += (Math.pow(Math.abs(hash.get(k1).x - hash.get(k2).x), 2)
                            + Math.pow(Math.abs(hash.get(k1).y - hash.get(k2).y), 2));
                }
            }
        }
        return res ;
    }

    /**
     * Returns a timestamp to the second with a random suffix from 0 to 998 appended with no
     * separator.
     */
    public static String getTimeName(){
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return simpleDateFormat.format(date)+new Random().nextInt(999);
    }

    void save_paint(){
        float rate = (float)Math.sqrt(best.size())+1 ;
        // The bitmap is the placement box itself, 2*w_ratio*rate*max_w by 2*h_ratio*rate*max_h.
        int width = (int)(2*w_ratio*rate*max_w) ;
        int height = (int)(2*h_ratio*rate*max_h) ;
        // With no node, max_w and max_h keep their negative start values, so the image is 1 by 1.
        vBitmap = Bitmap.createBitmap(Math.max(width,1), Math.max(height,1), Bitmap.Config.RGB_565) ;
        Canvas canvas2 = new Canvas(vBitmap);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG) ;
        paint2.setAntiAlias(true);
        // Shifting by half the bitmap minus half the view moves the box's left edge, which sits at
        // getWidth()/2 minus half the width, to x 0, and likewise for y.
        draw_best(canvas2,paint2,-getWidth()/2 + width/2 , -getHeight()/2 + height/2 );
    }
}
