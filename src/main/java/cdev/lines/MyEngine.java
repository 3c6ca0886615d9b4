package cdev.lines;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

/**
 * Builds the lines and paints and draws a frame onto the Canvas given to setCanvas. The static
 * fields are settings shared by every instance.
 */
@SuppressWarnings("ALL")
public class MyEngine{
	public static int backgroundColor, backgroundDarkColor, linesColor, extraColor;

	public static int elementsCount = 50,
			linesThick = 10, linesInnerThick = 8, linesThickMin = 5, linesInnerThickMin = 1,
			extraColorRatio = 20; // 0..100
	public static boolean shadow = false,
			randomThick = false, randomInnerThick = false, lockInnerThick = false,
						tail = true,showThinLines=true, transparency = false;

	public int linesCount = 15;
	public int thinLinesCount = 15;

	public Line lines[]; // array com as linhas
	public ThinLine thinLines[]; // array com as linhas secundárias

	Paint dotPaint,shadowPaint,basePaint,extraPaint;
	Canvas c;
	float sf;

	boolean portrait = true, touched = false; // landscape se height < width
	float touchX, touchY; // coordenadas toque
	int w,h;

	public MyEngine(int w,int h) {
		this.w=w;
		this.h=h;
		init();
	}

	private void init(){
		// sf is one percent of the shorter side, so 1080x1920 gives 10.8. The Line statics must be
		// set before generateLines, because Line reads them in its field initializers and in init.
		sf=Math.min(w,h)/100f;
		Line.sf=sf;
		Line.w=w;
		Line.h=h;
		if(w>h)portrait=false;
		generateLines();
		generateThinLines();
		generatePaints();
	}

	public void generateLines(){
		lines=new Line[linesCount];
		for(int i=0;i<linesCount;i++){
			lines[i]=new Line();
		}
		// With more than one line, the first line always has extraColor set. draw reads
		// extraColorFactor, so a factor of 0 shows it in the extra color whenever extraColorRatio is
		// above 0.
		if(linesCount>1){
			lines[0].extraColor = true; // sempre vai ter a linha extra
			lines[0].extraColorFactor = 0;
		}
	}

	public void generateRandomThickness(){
		for(int i = 0; i< linesCount; i++) {
			// When a thickness is below its minimum, the lower bound falls back to 5 (1 for the inner
			// stroke), but never above the thickness itself, so Helper.r always gets maior > menor.
			lines[i].randomThick =Helper.r((linesThick>= linesThickMin)? linesThickMin :Math.min(5, linesThick),linesThick+1);
			lines[i].randomInnerThick =Helper.r((linesInnerThick>= linesInnerThickMin)? linesInnerThickMin :Math.min(1, linesInnerThick),linesInnerThick+1);
		}
	}

	public void generateThinLines(){
		thinLines=new ThinLine[thinLinesCount];
		for(int i = 0; i< thinLinesCount; i++){
			thinLines[i]=new ThinLine();
		}
	}

	public void generatePaints(){
		basePaint=new Paint();
		basePaint.setAntiAlias(true);
		basePaint.setStyle(Paint.Style.STROKE);
		basePaint.setStrokeCap(Paint.Cap.ROUND);
		basePaint.setStrokeJoin(Paint.Join.ROUND);
		basePaint.setPathEffect(new CornerPathEffect(sf*3));
		basePaint.setStrokeWidth(sf*3);
		basePaint.setColor(linesColor);

		dotPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setColor(linesColor);
		extraPaint=new Paint(dotPaint);
		extraPaint.setColor(extraColor);


		shadowPaint=new Paint();
			shadowPaint.setMaskFilter(new BlurMaskFilter(sf, BlurMaskFilter.Blur.NORMAL));
			shadowPaint.setStyle(Paint.Style.STROKE);
			shadowPaint.setStrokeCap(Paint.Cap.ROUND);
			shadowPaint.setStrokeJoin(Paint.Join.ROUND);
			shadowPaint.setPathEffect(new CornerPathEffect(sf*3));
			shadowPaint.setColor(0x20000000); // sombra semitransparente
	}

	public void updatePaints(){
		basePaint.setColor(linesColor);
		dotPaint.setColor(linesColor);
		extraPaint.setColor(extraColor);
	}

	public void setCanvas(Canvas c){this.c=c;}
	public void update(){
		for(int i=0;i<linesCount;i++){
			lines[i].update();
		}
		for(int i=0;i<thinLinesCount;i++){
			thinLines[i].update();
		}
	}

	public void draw(){
		// The setting is read once, so the whole frame uses the same value.
		final boolean _showThinLines=showThinLines;
		c.drawColor(backgroundColor);

		if(_showThinLines){
			for(int i=0;i<thinLinesCount;i++){
				Path path=new Path();
				path.moveTo(thinLines[i].points[0].x, thinLines[i].points[0].y);
				for(int j=1;j<thinLines[i].segments;j++){
					path.lineTo(thinLines[i].points[j].x,thinLines[i].points[j].y);
				}

				// basePaint is shared by both passes, so its color and width are set again before
				// every path.
				basePaint.setColor(MyEngine.backgroundDarkColor);
				basePaint.setStrokeWidth(thinLines[i].thick*sf);
				c.drawPath(path,basePaint);
			}
		}

		for(int index=0;index<linesCount;index++){
			Path path=new Path(); // caminho pra desenhar
			path.moveTo(lines[index].points[0].x,lines[index].points[0].y);
			Path distributed=new Path();
			distributed.moveTo(lines[index].points[0].x,lines[index].points[0].y);

			for(int i=1;i<lines[index].segments;i++){ // começa em 1
				path.lineTo(lines[index].points[i].x,lines[index].points[i].y);
				// The inner path leaves out the last three points. With tail on, the outer stroke
				// shows alone at the end of the line.
				if(i<lines[index].segments-3){
					distributed.lineTo(lines[index].points[i].x,lines[index].points[i].y);
				}
			}
			float unevenedDotX=lines[index].points[0].x,unevenedDotY=lines[index].points[0].y;
			int lineThickness=MyEngine.linesThick; // pra usar e randomizar em cima dela
			if(MyEngine.randomThick){
				lineThickness=lines[index].randomThick;
			}

			shadowPaint.setStrokeWidth(sf*lineThickness);
			if(MyEngine.shadow){
				c.drawPath(path,shadowPaint);
			}
			basePaint.setColor(MyEngine.linesColor);
			// The alpha comes after setColor, because setColor replaces the alpha. The next
			// setColor call clears it again.
			if(MyEngine.transparency){
				basePaint.setAlpha(0xdd); // deixa um pouco de transparência
			}
			basePaint.setStrokeWidth(lineThickness*sf);
			c.drawPath(path,basePaint);

			int thickness = MyEngine.linesInnerThick;
			if(MyEngine.randomInnerThick){
				thickness = lines[index].randomInnerThick;
			}
			// The inner stroke is kept narrower than the outer one so that an outline stays
			// visible. lockInnerThick then forces a gap of 2.
			if(thickness >= lineThickness){ // xunxo retocador
				thickness = lineThickness -1;
			}
			if(MyEngine.lockInnerThick){ // xunxo retocador
				thickness = lineThickness -2;
			}

			// extraColorRatio is a percentage. A line uses the extra color when its
			// extraColorFactor falls below it.
			if(lines[index].extraColorFactor < MyEngine.extraColorRatio) {
				basePaint.setColor(MyEngine.extraColor);
			}else{
				basePaint.setColor(MyEngine.backgroundColor);
			}
			basePaint.setStrokeWidth(thickness*sf);
			c.drawPath(MyEngine.tail?distributed:path,basePaint);
		}
	}

	/**
	 * The touch state is copied into the Line statics on every event, including moves.
	 */
	public void touch(MotionEvent e){
		if(e.getAction()==MotionEvent.ACTION_DOWN){
			touched = true;
			Line.touchStart = System.currentTimeMillis();
		}
		if(e.getAction()==MotionEvent.ACTION_UP){
			touched =false;
			Line.touchEnd = System.currentTimeMillis();
		}
		touchX=e.getX();
		touchY=e.getY();
		Line.touchX=touchX;
		Line.touchY=touchY;
		Line.touched=touched;
	}

	/**
	 * apothem is half the side, so the square is 2 * apothem wide.
	 */
	public void drawSquare(@NonNull Canvas canvas, float x, float y, float apothem, @NonNull Paint paint) {
		// x - center coordinate
		// y - center coordinate
		// apothem - the center of the regular polygon to the midpoint of one of its sides
		canvas.drawRect(x - apothem, y - apothem, x + apothem, y + apothem, paint);
	}

	public void drawTriangle(@NonNull Canvas canvas, float x, float y, float apothem, @NonNull Paint paint) {

		// All three vertices lie at distance apothem from (x, y), which gives an equilateral
		// triangle.
		float halfSide = (float) ((apothem * Math.sqrt(3)) / 2);

		Path path = new Path();
		path.moveTo(x, y - apothem);
		path.lineTo(x + halfSide, y + apothem / 2);
		path.lineTo(x - halfSide, y + apothem / 2);
		path.close();
		canvas.drawPath(path, paint);
	}

	public void drawCross(@NonNull Canvas canvas, float x, float y, float apothem, @NonNull Paint paint) {
		// x - center coordinate
		// y - center coordinate
		// apothem - the center of the regular polygon to the midpoint of one of its sides
		canvas.drawLine(x - apothem, y - apothem, x + apothem, y + apothem, paint);
		canvas.drawLine(x + apothem, y - apothem, x - apothem, y + apothem, paint);
	}
}
