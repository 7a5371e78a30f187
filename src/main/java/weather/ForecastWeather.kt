package weather

class ForecastWeather {
    var isLoaded = false
}
