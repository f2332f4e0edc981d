// Stand-in for the banner library's indicator options (not served): the slider sizes that DimenUtil reads.
package indicator

class IndicatorOptions {
    var sliderWidth = 0f
    var sliderGap = 0f
}
