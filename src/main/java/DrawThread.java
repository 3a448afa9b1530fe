/**
 * Draws a turn sequence of 2^foldCount unit segments onto both the display and the back buffer,
 * colouring by position along the curve.
 */
final class DrawThread extends Thread {
    private DrawingPanel panel;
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

    /**
     * Blocks the caller until run() has noticed the request and finished; returns at once if
     * nothing is running.
     */
    public final void halt() {
        if (this.state == 0) {
            return;
        }
        this.state = 1;
        while (this.state != 0) {
            try {
                sleep(5L);
            }
            catch (InterruptedException ex) {}
        }
    }

    @Override
    public final void run() {
        final DrawThread self = this;
        self.panel.graphics.setColor(self.panel.app.backgroundColor);
        // The extra 50 pixels of height are cleared as well.
        self.panel.graphics.fillRect(0, 0, self.panel.width, self.panel.height + 50);
        self.panel.imageGraphics.setColor(self.panel.app.backgroundColor);
        self.panel.imageGraphics.fillRect(0, 0, self.panel.width, self.panel.height + 50);
        int segments = (int)Math.pow(2.0, self.panel.foldCount);
        // Segment 0 uses 180, meaning no turn, so the walk starts straight along the initial
        // heading of 90.
        self.panel.points[0] = 180.0;
        drawing: {
            // Phase 2 maps the selected view rectangle back into curve units, refits it to the
            // panel, and sets phase 3 so the drawing loop skips its delay.
            if (self.panel.dragState == 2) {
                self.panel.dragState = 3;
                final double left = (self.panel.pressX - self.panel.originX) / self.panel.angle;
                final double right = (self.panel.dragX - self.panel.originX) / self.panel.angle;
                final double top = (self.panel.pressY - self.panel.originY) / self.panel.angle;
                final double bottom = (self.panel.dragY - self.panel.originY) / self.panel.angle;
                final double scaleX = self.panel.width / (right - left);
                final double scaleY = self.panel.height / (bottom - top);
                self.panel.angle = Math.min(scaleX, scaleY);
                final int spareX = self.panel.width - (int)(self.panel.angle * (right - left));
                final int spareY = self.panel.height - (int)(self.panel.angle * (bottom - top));
                self.panel.originX = -left * self.panel.angle + spareX / 2;
                self.panel.originY = -top * self.panel.angle + spareY / 2;
                self.panel.zoomFactor = self.panel.angle * segments / self.panel.scale;
            }
            else if (this.autoFit) {
                // Seeds for a running max/min; MIN_VALUE is the smallest positive double, so a
                // curve lying wholly at negative x or y keeps its max near zero.
                self.panel.maxX = Double.MIN_VALUE;
                self.panel.maxY = Double.MIN_VALUE;
                self.panel.minX = Double.MAX_VALUE;
                self.panel.minY = Double.MAX_VALUE;
                double heading = 90.0;
                double x = 0.0;
                double y = 0.0;
                // Walk the curve once without drawing to find its extent.
                for (int k = 0; k < segments; k++) {
                    if (this.state != 2) {
                        break drawing;
                    }
                    if ((heading -= 180.0 - self.panel.points[k]) < 0.0) {
                        heading += 360.0;
                    }
                    if (heading > 360.0) {
                        heading -= 360.0;
                    }
                    final double dx = Math.cos(heading * DrawingPanel.degToRad);
                    final double dy = -Math.sin(heading * DrawingPanel.degToRad);
                    x += dx;
                    y += dy;
                    if (x > self.panel.maxX) {
                        self.panel.maxX = x;
                    }
                    if (y > self.panel.maxY) {
                        self.panel.maxY = y;
                    }
                    if (x < self.panel.minX) {
                        self.panel.minX = x;
                    }
                    if (y < self.panel.minY) {
                        self.panel.minY = y;
                    }
                }
                // Adding 1 to each extent keeps the divisor at least 1 for a straight line, and 8
                // pixels are left as a border.
                final double scaleX = (self.panel.width - 8) / (1.0 + self.panel.maxX - self.panel.minX);
                final double scaleY = (self.panel.height - 8) / (1.0 + self.panel.maxY - self.panel.minY);
                self.panel.angle = Math.min(scaleX, scaleY);
                final int spareX = self.panel.width - (int)(self.panel.angle * (self.panel.maxX - self.panel.minX));
                final int spareY = self.panel.height - (int)(self.panel.angle * (self.panel.maxY - self.panel.minY));
                self.panel.originX = -self.panel.minX * self.panel.angle + spareX / 2;
                self.panel.originY = -self.panel.minY * self.panel.angle + spareY / 2;
                self.panel.zoomFactor = self.panel.angle * segments / self.panel.scale;
            }
            else {
                // Without auto-fit the existing zoom is kept and the pixel length of one segment
                // is derived from it.
                self.panel.angle = self.panel.zoomFactor * self.panel.scale / segments;
            }
            String s;
            if (self.panel.zoomFactor < 10.0) {
                s = DrawingPanel.ONE_DECIMAL.format(self.panel.zoomFactor);
            }
            else {
                s = DrawingPanel.NO_DECIMAL.format(self.panel.zoomFactor);
            }
            self.panel.window.ready.zoomLabel.setText(new StringBuilder("zoom: ").append(s).append("x").toString());
            double heading = 90.0;
            double offsetX = self.panel.originX;
            double offsetY = self.panel.originY;
            for (int i = 0; i < segments; i++) {
                if (this.state != 2) {
                    break;
                }
                if ((heading -= 180.0 - self.panel.points[i]) < 0.0) {
                    heading += 360.0;
                }
                if (heading > 360.0) {
                    heading -= 360.0;
                }
                final double dx = self.panel.angle * Math.cos(heading * DrawingPanel.degToRad);
                final double dy = -self.panel.angle * Math.sin(heading * DrawingPanel.degToRad);
                final double endX = offsetX + dx;
                final double endY = offsetY + dy;
                if (segments < ColorSettingsPanel.rainbowColors.length) {
                    // Fewer segments than colours: split each segment so the whole gradient is used.
                    final double steps = (double) ColorSettingsPanel.rainbowColors.length / segments;
                    int fromX = (int)Math.floor(offsetX);
                    int fromY = (int)Math.floor(offsetY);
                    // With 2 segments and 8 colours, steps is 4, so each segment is drawn as about
                    // four pieces stepping t by 0.25.
                    for (double t = 0.0; t <= 1.0; t += 1.0 / steps) {
                        final int toX = (int)Math.floor(offsetX + (endX - offsetX) * t);
                        final int toY = (int)Math.floor(offsetY + (endY - offsetY) * t);
                        int colorIndex;
                        // Rounding at t = 1 can land one past the last colour, so the index is
                        // clamped.
                        if ((colorIndex = (int)Math.floor(i * steps + steps * t)) >= ColorSettingsPanel.rainbowColors.length) {
                            colorIndex = ColorSettingsPanel.rainbowColors.length - 1;
                        }
                        self.panel.imageGraphics.setColor(ColorSettingsPanel.rainbowColors[colorIndex]);
                        self.panel.imageGraphics.drawLine(fromX, fromY, toX, toY);
                        self.panel.graphics.setColor(ColorSettingsPanel.rainbowColors[colorIndex]);
                        self.panel.graphics.drawLine(fromX, fromY, toX, toY);
                        fromX = toX;
                        fromY = toY;
                    }
                    // Closes any gap left when floating-point stepping stops t just short of 1.
                    self.panel.imageGraphics.drawLine(fromX, fromY, (int)endX, (int)endY);
                    self.panel.graphics.drawLine(fromX, fromY, (int)endX, (int)endY);
                }
                else {
                    final int colorIndex = (int)Math.floor(ColorSettingsPanel.rainbowColors.length * ((double) i / segments));
                    self.panel.imageGraphics.setColor(ColorSettingsPanel.rainbowColors[colorIndex]);
                    self.panel.imageGraphics.drawLine((int)offsetX, (int)offsetY, (int)endX, (int)endY);
                    self.panel.graphics.setColor(ColorSettingsPanel.rainbowColors[colorIndex]);
                    self.panel.graphics.drawLine((int)offsetX, (int)offsetY, (int)endX, (int)endY);
                }
                offsetX = endX;
                offsetY = endY;
                // During a phase 3 redraw the user delay is skipped so the zoomed view appears at
                // once.
                if (self.panel.window.delaySetting > 0 && self.panel.dragState != 3) {
                    try {
                        sleep(self.panel.window.delaySetting);
                    }
                    catch (InterruptedException ex) {}
                }
                else {
                    yield();
                }
            }
        }
        // Also reached after an early break, so a halted draw still hands the buffer back and
        // clears phase 3.
        this.panel.refresh();
        if (this.panel.dragState == 3) {
            this.panel.dragState = 0;
        }
        this.state = 0;
    }
}
