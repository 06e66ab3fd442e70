/*
 * Receives ScrollRunner's frames: onMove with the start and current point each frame, then onDone
 * once.
 */
package games.h365.sdk.floatballwidget.runner;

public interface ICarrier
{
    void onMove(int initX, int initY, int currentX, int currentY);

    void onDone();
}
