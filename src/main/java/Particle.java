public final class Particle
{

    // 1 while the particle flies; kind is the sprite index it draws with.
    int active;
    /**
     * RecordsTest expects active, posX and kind to survive a save and reload.
     */
    int posX;
    int posY;
    int velX;
    int velY;
    int kind;
    // the last three positions of a fire star, drawn as its smoke trail
    int trailX0;
    int trailX1;
    int trailX2;
    int trailY0;
    int trailY1;
    int trailY2;
}
