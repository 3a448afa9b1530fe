/**
 * Draws a turn sequence of 2^foldCount unit segments onto both the display and the back buffer,
 * colouring by position along the curve.
 */
final class DrawThread extends Thread {
    /**
     * Panel whose graphics, back buffer, view fields and drag state this thread reads and writes
     * while drawing.
     */
    private DrawingPanel panel;
    /**
     * When true and no drag zoom is pending, the whole curve is fitted to the panel; when false
     * the current zoomFactor is kept.
     */
    private boolean autoFit = true;
    /**
     * 0 idle, 1 stop requested, 2 running; volatile so that halt() sees run() reset it to 0. Each
     * thread is started as soon as it is made, so it counts as running from then on.
     */
    private volatile int state = 2;

    public DrawThread(final DrawingPanel panel, final boolean autoFit) {
        super();
        this.panel = panel;
        this.autoFit = autoFit;
    }

    public final void halt() {
        // A finished thread returns at once instead of waiting.
        if (this.state == 0) {
            return;
        }
        this.state = 1;
        // Busy-waits in 5 ms sleeps until run sets state 0, so the caller knows no more drawing
        // calls will come; interrupts are ignored.
        while (this.state != 0) {
            try {
                sleep(5L);
            }
            catch (InterruptedException ex) {}
        }
    }

    @Override
    public final void run() {
        this.panel.graphics.setColor(this.panel.app.backgroundColor);
        // Clears both the screen and the back buffer so the two keep the same picture; the fill
        // runs 50 pixels below the panel height.
        this.panel.graphics.fillRect(0, 0, this.panel.width, this.panel.height + 50);
        this.panel.imageGraphics.setColor(this.panel.app.backgroundColor);
        this.panel.imageGraphics.fillRect(0, 0, this.panel.width, this.panel.height + 50);
        // foldCount 10 gives 1024 segments.
        int segments = (int)Math.pow(2.0, this.panel.foldCount);
        // An angle of 180 means no turn, so the first segment keeps heading 90 and goes straight
        // up on screen.
        this.panel.angles[0] = 180.0;
        // The label lets a halt during the extent walk skip the zoom label and drawing and go
        // straight to the cleanup.
        drawing: {
            // State 2 maps the selected view rectangle back into curve units, refits it to the
            // panel, and sets state 3 so the drawing loop skips its delay.
            if (this.panel.dragState == 2) {
                this.panel.dragState = 3;
                // Pixel corners become curve units; pressX 100, originX 50 and segmentLength 10
                // give left 5.
                final double left = (this.panel.pressX - this.panel.originX) / this.panel.segmentLength;
                final double right = (this.panel.dragX - this.panel.originX) / this.panel.segmentLength;
                final double top = (this.panel.pressY - this.panel.originY) / this.panel.segmentLength;
                final double bottom = (this.panel.dragY - this.panel.originY) / this.panel.segmentLength;
                final double scaleX = this.panel.width / (right - left);
                final double scaleY = this.panel.height / (bottom - top);
                // The smaller scale makes both spans fit; 400 px over 20 units gives 20 and 300 px
                // over 10 units gives 30, so 20 is used.
                this.panel.segmentLength = Math.min(scaleX, scaleY);
                final int spareX = this.panel.width - (int)(this.panel.segmentLength * (right - left));
                final int spareY = this.panel.height - (int)(this.panel.segmentLength * (bottom - top));
                // Spare pixels are split equally; in that example spareY is 300 - 200 = 100, so
                // originY is -top * 20 + 50.
                this.panel.originX = -left * this.panel.segmentLength + spareX / 2;
                this.panel.originY = -top * this.panel.segmentLength + spareY / 2;
                // zoomFactor is the total curve length in pixels over baseLength; the non-fitting
                // branch inverts this.
                this.panel.zoomFactor = this.panel.segmentLength * segments / this.panel.baseLength;
            }
            else if (this.autoFit) {
                this.panel.maxX = Double.MIN_VALUE;
                this.panel.maxY = Double.MIN_VALUE;
                this.panel.minX = Double.MAX_VALUE;
                this.panel.minY = Double.MAX_VALUE;
                double heading = 90.0;
                double x = 0.0;
                double y = 0.0;
                // Walk the curve once without drawing to find its extent.
                for (int k = 0; k < segments; k++) {
                    if (this.state != 2) {
                        break drawing;
                    }
                    // Each turn subtracts 180 - angle: heading 90 with angle 90 becomes 0, and
                    // heading 0 with angle 90 becomes -90, which wraps to 270.
                    if ((heading -= 180.0 - this.panel.angles[k]) < 0.0) {
                        heading += 360.0;
                    }
                    if (heading > 360.0) {
                        heading -= 360.0;
                    }
                    final double dx = Math.cos(heading * DrawingPanel.degToRad);
                    // Negated because screen y grows downward.
                    final double dy = -Math.sin(heading * DrawingPanel.degToRad);
                    x += dx;
                    y += dy;
                    if (x > this.panel.maxX) {
                        this.panel.maxX = x;
                    }
                    if (y > this.panel.maxY) {
                        this.panel.maxY = y;
                    }
                    if (x < this.panel.minX) {
                        this.panel.minX = x;
                    }
                    if (y < this.panel.minY) {
                        this.panel.minY = y;
                    }
                }
                // The 8 pixels leave a margin and the added unit pads the span; width 408 with
                // span 9 gives 400 / 10 = 40.
                final double scaleX = (this.panel.width - 8) / (1.0 + this.panel.maxX - this.panel.minX);
                final double scaleY = (this.panel.height - 8) / (1.0 + this.panel.maxY - this.panel.minY);
                this.panel.segmentLength = Math.min(scaleX, scaleY);
                // Centering uses the unpadded span, so with that example spareX is 408 - 360 = 48
                // and originX is -minX * 40 + 24.
                final int spareX = this.panel.width - (int)(this.panel.segmentLength * (this.panel.maxX - this.panel.minX));
                final int spareY = this.panel.height - (int)(this.panel.segmentLength * (this.panel.maxY - this.panel.minY));
                this.panel.originX = -this.panel.minX * this.panel.segmentLength + spareX / 2;
                this.panel.originY = -this.panel.minY * this.panel.segmentLength + spareY / 2;
                this.panel.zoomFactor = this.panel.segmentLength * segments / this.panel.baseLength;
            }
            else {
                // Keeps the zoom when foldCount changes: doubling segments halves segmentLength,
                // so zoom 2, baseLength 512 and 1024 segments give 1.
                this.panel.segmentLength = this.panel.zoomFactor * this.panel.baseLength / segments;
            }
            String s;
            // Zooms below 10 show one decimal.
            if (this.panel.zoomFactor < 10.0) {
                s = DrawingPanel.ONE_DECIMAL.format(this.panel.zoomFactor);
            }
            else {
                s = DrawingPanel.NO_DECIMAL.format(this.panel.zoomFactor);
            }
            this.panel.window.foldPanel.zoomLabel.setText("zoom: " + s + "x");
            // The draw loop starts from the same heading and turn rule as the extent walk, so it
            // traces the path that was measured.
            double heading = 90.0;
            double offsetX = this.panel.originX;
            double offsetY = this.panel.originY;
            for (int i = 0; i < segments; i++) {
                if (this.state != 2) {
                    break;
                }
                if ((heading -= 180.0 - this.panel.angles[i]) < 0.0) {
                    heading += 360.0;
                }
                if (heading > 360.0) {
                    heading -= 360.0;
                }
                final double dx = this.panel.segmentLength * Math.cos(heading * DrawingPanel.degToRad);
                final double dy = -this.panel.segmentLength * Math.sin(heading * DrawingPanel.degToRad);
                final double endX = offsetX + dx;
                final double endY = offsetY + dy;
                if (segments < ColorSettingsPanel.rainbowColors.length) {
                    // Fewer segments than colours: split each segment so the whole gradient is used.
                    final double steps = (double) ColorSettingsPanel.rainbowColors.length / segments;
                    int fromX = (int)Math.floor(offsetX);
                    int fromY = (int)Math.floor(offsetY);
                    // Summing 1/steps can stop just short of t = 1, so the line after the loop
                    // closes the gap to the exact end.
                    for (double t = 0.0; t <= 1.0; t += 1.0 / steps) {
                        final int toX = (int)Math.floor(offsetX + (endX - offsetX) * t);
                        final int toY = (int)Math.floor(offsetY + (endY - offsetY) * t);
                        int colorIndex;
                        // The index is floor((i + t) * steps); at the last segment t = 1 gives the
                        // colour count, so it is clamped to the last colour.
                        if ((colorIndex = (int)Math.floor(i * steps + steps * t)) >= ColorSettingsPanel.rainbowColors.length) {
                            colorIndex = ColorSettingsPanel.rainbowColors.length - 1;
                        }
                        this.panel.imageGraphics.setColor(ColorSettingsPanel.rainbowColors[colorIndex]);
                        this.panel.imageGraphics.drawLine(fromX, fromY, toX, toY);
                        this.panel.graphics.setColor(ColorSettingsPanel.rainbowColors[colorIndex]);
                        this.panel.graphics.drawLine(fromX, fromY, toX, toY);
                        fromX = toX;
                        fromY = toY;
                    }
                    this.panel.imageGraphics.drawLine(fromX, fromY, (int)endX, (int)endY);
                    this.panel.graphics.drawLine(fromX, fromY, (int)endX, (int)endY);
                }
                else {
                    // i / segments stays below 1, so the index never passes the end; 1024
                    // segments, 64 colours and i = 100 give colour 6.
                    final int colorIndex = (int)Math.floor(ColorSettingsPanel.rainbowColors.length * ((double) i / segments));
                    this.panel.imageGraphics.setColor(ColorSettingsPanel.rainbowColors[colorIndex]);
                    this.panel.imageGraphics.drawLine((int)offsetX, (int)offsetY, (int)endX, (int)endY);
                    this.panel.graphics.setColor(ColorSettingsPanel.rainbowColors[colorIndex]);
                    this.panel.graphics.drawLine((int)offsetX, (int)offsetY, (int)endX, (int)endY);
                }
                // Positions are kept as doubles and only truncated when drawn, so rounding does
                // not build up along the curve.
                offsetX = endX;
                offsetY = endY;
                // During a state 3 redraw the user delay is skipped so the zoomed view appears at
                // once.
                if (this.panel.window.delaySetting > 0 && this.panel.dragState != 3) {
                    try {
                        // The user delay, in milliseconds, is paid after every segment.
                        sleep(this.panel.window.delaySetting);
                    }
                    catch (InterruptedException ex) {}
                }
                else {
                    // With no delay, yield lets the UI thread run between segments.
                    yield();
                }
            }
        }
        // Also reached after an early break, so a halted draw still hands the buffer back and
        // clears state 3.
        this.panel.refresh();
        if (this.panel.dragState == 3) {
            this.panel.dragState = 0;
        }
        // Releases a halt() that is waiting.
        this.state = 0;
    }
}
