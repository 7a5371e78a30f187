package weather

class CurrentWeather {
    var isLoaded = false
}
