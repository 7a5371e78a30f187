package yo.lib.mp.model.landscape

object LoadShowcaseTask {
    /**
     * The app version that introduced the landscape showcase.
     */
    var ourShowcaseIntroductionVersionCode = 0
}
