/*
 * Holds one flowchart box: its id, outgoing ids, text, position, size and colour. It draws itself
 * as a rounded rectangle two text heights tall with the text inside. Maze builds nodes from parsed
 * lines with the first constructor and snapshots them with the second.
 */
package com.elsalin.flowchart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;
import java.util.Random;

public class Node {
    Random rand = new Random();
    int src , color ;
    float x , y , w , h ;
    List<Integer> dst ;
    String content ;

    /**
     * The height is the text size. The width is the text measured at that size plus 20, leaving 10
     * on each side for drawText.
     */
    public Node(int src , List<Integer> dst , String content){
        color = -1 ;
        x = 0 ;
        y = 0 ;
        this.src = src ;
        this.dst = dst ;
        this.content = content ;
        this.h = 50 ;
        Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(true);
        p.setTextSize(h);
        this.w = p.measureText(content)+20 ;
        // Picks a random 24-bit RGB value; the bound 16777216 is 2^24, covering 000000 to ffffff.
        color = rand.nextInt(16777216) ;
    }

    public Node(int src , List<Integer> dst , String content , float x , float y ,float w ,float h ,int color){
        this.src = src ;
        this.dst = dst ;
        this.content = content ;
        this.x = x ;
        this.y = y ;
        this.w = w  ;
        this.h = h ;
        this.color = color ;
    }

    /**
     * Writes the node back in input form, for example "1->2, 3: Start".
     */
    public void print(){
        System.out.print(src+"->");
        for(int i=0 ; i<dst.size() ; i++){
            System.out.print(dst.get(i));
            if(i!=dst.size()-1){
                System.out.print(", ");
            }
        }
        System.out.print(":"+content+"\n");
    }

    public void draw(Canvas canvas, Paint p , float shift_x , float shift_y){
        p.setColor(Color.BLACK);
        p.setTextSize(h);
        p.setColor(Color.parseColor("#" + String.format("%06x", color)));
        p.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(
                (int)(shift_x+x) ,
                (int)(shift_y+y) ,
                (int)(x+shift_x+w) ,
                (int)(y+shift_y+h+h)
        ), 15, 15, p);

        // Splits the colour into bytes. For example, 0x336699 gives R 51, G 102 and B 153, an
        // average of 102, so the text is white; averages above 150 get black text.
        int B = (color % 256) ;
        int G = ((color / 256) % 256) ;
        int R = ( ((color / 256) / 256) % 256 ) ;
        if( ( R + G + B ) / 3 <= 150 ){
            p.setColor(Color.WHITE);
        }else{
            p.setColor(Color.BLACK);
        }
        p.setTextSize(h);
        // A baseline at y+1.5h with text size h places the text near the vertical middle of the 2h
        // box.
        canvas.drawText(content,shift_x+x+10,shift_y+y+h+h/2,p);
    }
}
