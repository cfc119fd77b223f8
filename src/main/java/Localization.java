/**
 * Fills the shared static UI strings with one language's texts, so loadLanguage must run before
 * any field is read or they stay null. The level and area arrays are created only on the first
 * call (10 and 3 slots) and are overwritten on later calls. Cases 1 to 4 follow the languageNames
 * order: Spanish, German, French and Swedish. Any other index, including 0 and out-of-range
 * values, falls to the Russian default.
 */
class Localization {

	/**
	 * The number of languages in languageNames.
	 */
	static int languageCount = 5;

	static String languageNames[] = {"Русский", "Español", "Deutch", "Français", "Svenska"};

	static String selectText;
	static String newGameText;
        static String highScoresText;
        static String startLevelText;
        static String helpText;
        static String quitText;
        static String backText;
        static String playText;
        static String lifeLostMsg;
        static String levelCompleteMsg;
        static String gameOverMsg;
        static String pauseText;
        static String resumeText;
        static String enterNameMsg;
        static String congratsMsg;
        static String newBossPrefix;
        static String bossOfCityText;
        static String controlsText;
        static String levelNames[];
        static String areaNames[];
        static String levelLabel;
        static String loadingText;
        static String optionsText;
        static String languageLabel;
        static String soundOffText;
        static String soundOnText;
        static String soundPrompt;
        static String yesText;
        static String noText;

        static void loadLanguage(int lang)
        {
            if(levelNames == null)
            {
                levelNames = new String[10];
                areaNames = new String[3];
            }

            switch(lang)
            {
                case 1:
                    selectText = "Selecto";
                    newGameText = "Nuevo juego";
                    highScoresText = "Records";
                    startLevelText = "Nivel de inicio";
                    helpText = "Ayuda";
                    quitText = "Salir";
                    backText = "Atrás";
                    playText = "Jugar";
                    lifeLostMsg = "Ha perdido una vida";
                    levelCompleteMsg = "Nivel completo";
                    gameOverMsg = "Fin de la partida";
                    pauseText = "Pausar";
                    resumeText = "Reanudar";
                    enterNameMsg = "Introducir nombre";
                    congratsMsg = "Felicidades!";
                    newBossPrefix = "Y es el nuevo";
                    bossOfCityText = "jefe de City";

                    controlsText =
                        "Controles del juego: "
                        + "Andar presionando los botones de izuierda o derecha. "
                        + "Escalar usando los botones de arriba o abajo. "
                        + "Saltar usando el boton yes y lanzar el bote presionando el joystick."
                        ;
                    levelNames[0] = "La banda del tejado";
                    levelNames[1] = "Una oferta divina";
                    levelNames[2] = "El olor de las ratas";
                    levelNames[3] = "Las mazmorras de Donnie";
                    levelNames[4] = "Las cloacas ardientes";
                    levelNames[5] = "El atajo infernal";
                    levelNames[6] = "En la cima del mundo";
                    levelNames[7] = "El sindicato";
                    levelNames[8] = "El banda de Don Nieto";
                    levelNames[9] = "La llmada final";
                    areaNames[0] = "Los tejados:";
                    areaNames[1] = "Las cloacas:";
                    areaNames[2]   = "El puerto:";
                    levelLabel = "Nivel";
                    loadingText = "Cargando";
                    optionsText = "Opciones";
                    languageLabel = "Idioma";
                    soundOffText = "Sonido: Apgd.";
                    soundOnText = "Sonido: Enc.";
                    soundPrompt = "¿Sonido encendido?";
                    yesText = "Si";
                    noText = "No";
                    break;

                case 2:
                    selectText = "Wählen";
                    newGameText = "Neues Spiel";
                    highScoresText = "Rekorde";
                    startLevelText = "Fang an an Ebene";
                    helpText = "Hilfe";
                    quitText = "Beenden";
                    backText = "Zurück";
                    playText = "Spiel";
                    lifeLostMsg = "Ein Leben verloren";
                    levelCompleteMsg = "Ebene geschafft";
                    gameOverMsg = "Zu ende";
                    pauseText = "Pause";
                    resumeText = "Weiter";
                    enterNameMsg = "Name eingeben";
                    congratsMsg = "Super!";
                    newBossPrefix = "Sie sind der neue";
                    bossOfCityText = "Boss in der Stadt!";
                    controlsText =
                            "Wird Boss im Dog City! Kämpfe 10 Ebene durch. Nütze Limodosen als Waffe und krieg für Bierdosen Boni."
                            + " Sei gescheit, meid Gangsters, Ratten und Fallen um endgültig Dog City zu kontrollieren!\n\n"
                            + "Steuerung:\n"
                            + "Links-4\n"
                            + "Rechts-6\n"
                            + "Links springen-1\n"
                            + "Rechts springen-3\n"
                            + "Dosen werfen-5\n"
                            + "Hoch klettern/springen-2\n"
                            + "Niedrig klettern/springen-8\n"
                            + "Pause-#"
                            ;
                    levelNames[0] = "Der Hausdach Pöbel";
                    levelNames[1] = "Ein erstaunliches Angebot";
                    levelNames[2] = "Es riecht nach Ratten";
                    levelNames[3] = "Donnies Kerker";
                    levelNames[4] = "Glühenheiße Kloake";
                    levelNames[5] = "Die Hölle auf Erden";
                    levelNames[6] = "Die Welt obenauf";
                    levelNames[7] = "Das Syndikat";
                    levelNames[8] = "Don Schmuck's Bande";
                    levelNames[9] = "Letzte Runde";
                    areaNames[0] = "Das Hausdach:";
                    areaNames[1] = "Die Kloaken:";
                    areaNames[2]   = "Baustellenbereich:";
                    levelLabel = "Ebene";
                    loadingText = "Ladevorgang";
                    optionsText = "Optionen";
                    languageLabel = "Sprache";
                    soundOffText = "Audio: aus";
                    soundOnText = "Audio: an";
                    soundPrompt = "Audio an?";
                    yesText = "Ja";
                    noText = "Nein";
                    break;

                case 3:
                    selectText = "Valider";
                    newGameText = "Nouveau jeu";
                    highScoresText = "Highscore";
                    startLevelText = "Niveau de début";
                    helpText = "Aide";
                    quitText = "Quitter";
                    backText = "Retour";
                    playText = "Jouer";
                    lifeLostMsg = "Une vie perdue";
                    levelCompleteMsg = "Niveau accompli";
                    gameOverMsg = "Jeu terminé";
                    pauseText = "Pause";
                    resumeText = "Continuer";
                    enterNameMsg = "Ecrivez votre nom";
                    congratsMsg = "Bien joué!";
                    newBossPrefix = "Vous êtes le nouveau";
                    bossOfCityText = "maitre de la ville!";

                    controlsText =
                            "Devenez le maitre de Dog city! "
                    + "Combattez l'adversaire dans 10 niveaux différents. "
                    + "Utilisez les canettes comme armes et accumulez les canettes de bière pour recevoir un bonus. "
                    + "Soyez rusé, évitez les gangsters, les rats et les pièges pour "
                    + "à la fin gouverner Dog City!\n\n"
                    + "Commandes:\n"
                    + "Gauche-4\n"
                    + "Droite-6\n"
                    + "Saut à gauche-1\n"
                    + "Saut à droite-3\n"
                    + "Jeter cannette-5\n"
                    + "Monter / Sauter sur place-2\n"
                    + "Descendre / Tomber-8\n"
                    + "Pause-#"
                    ;

                    levelNames[0] = "La bande des toits";
                    levelNames[1] = "Une offre irrésistible";
                    levelNames[2] = "L'odeur des rats";
                    levelNames[3] = "Les cachots de Donnie";
                    levelNames[4] = "L'égout enflammé";
                    levelNames[5] = "Un raccourci par l'enfer";
                    levelNames[6] = "Au sommet du monde";
                    levelNames[7] = "Le syndicat";
                    levelNames[8] = "La bande de Don Schmuck";
                    levelNames[9] = "Le coup décisif";
                    areaNames[0] = "Sur les toits:";
                    areaNames[1] = "Dans les égouts:";
                    areaNames[2]   = "Au site de construction:";
                    levelLabel = "Niveau";
                    loadingText = "Chargement";
                    optionsText = "Options";
                    languageLabel = "Langue";
                    soundOffText = "Son: desactivé";
                    soundOnText = "Son: activé";
                    soundPrompt = "Activer son?";
                    yesText = "Oui";
                    noText = "Non";
                    break;

                case 4:
                    selectText = "Välj";
                    newGameText = "Nytt spel";
                    highScoresText = "Rekord";
                    startLevelText = "Startnivå";
                    helpText = "Hjälp";
                    quitText = "Avsluta";
                    backText = "Tillbaka";
                    playText = "Spela";
                    lifeLostMsg = "Du förlorade ett liv";
                    levelCompleteMsg = "Du klarade nivån";
                    gameOverMsg = "Spelet är slut";
                    pauseText = "Paus";
                    resumeText = "Fortsätt";
                    enterNameMsg = "Ange namn";
                    congratsMsg = "Bra gjort!";
                    newBossPrefix = "Du är nu";
                    bossOfCityText = "kung i stan!";
                    controlsText = "Ditt mål är att bli ny boss i Dog City. "
                            + "Ta dig igenom 10 tuffa nivåer. "
                            + "Läskburkar används som vapen och ölburkar ger dig bonuspoäng. "
                            + "Var smart, undvik gangsters, råttor och fällor för att nå ditt slutmål.\n\n"
                            + "Styrning:\n"
                            + "Gå vänster-4\n"
                            + "Gå höger-6\n"
                            + "Klättra/hoppa upp-2\n"
                            + "Klättra ned-8\n"
                            + "Kasta burkar-5\n"
                            + "Pausmeny-#"
                            ;
                    levelNames[0] = "Äventyret börjar";
                    levelNames[1] = "Ett farligt erbjudande";
                    levelNames[2] = "Stanken av råttor";
                    levelNames[3] = "Donnies kloak";
                    levelNames[4] = "Den brinnande kloaken";
                    levelNames[5] = "Helvetet på jorden";
                    levelNames[6] = "Högt, högt up";
                    levelNames[7] = "Syndikatet";
                    levelNames[8] = "Don Schmuck's gäng";
                    levelNames[9] = "Sista skriket";
                    areaNames[0] = "Hustaken:";
                    areaNames[1] = "Kloakerna:";
                    areaNames[2] = "Hamnen:";
                    loadingText = "Laddar";
                    levelLabel = "Nivå";
                    optionsText = "Inställningar";
                    languageLabel = "Språk";
                    soundOffText = "Ljud: av";
                    soundOnText = "Ljud: på";
                    soundPrompt = "Vill du spela med ljud?";
                    yesText = "Ja";
                    noText = "Nej";
                    break;

                default:
                    selectText = "Выбор";
                    newGameText = "Новая игра";
                    highScoresText = "Победители";
                    startLevelText = "Уровень";
                    helpText = "Помощь";
                    quitText = "Выход";
                    backText = "Назад";
                    playText = "Играть";
                    lifeLostMsg = "Вы проиграли!";
                    levelCompleteMsg = "Уровень пройден!";
                    gameOverMsg = "Конец игры";
                    pauseText = "Пауза";
                    resumeText = "Вернутся";
                    enterNameMsg = "Введите имя";
                    congratsMsg = "Отлично!";
                    newBossPrefix = "Вы новый";
                    bossOfCityText = "босс в городе!";
                    controlsText	= "Добро пожаловать в Дог Сити! Вам предстоит пройти 10 уровней . Используйте банки с напитками в \nкачестве оружия и\nпивные банки для получения бонуса. \nБудьте умны, избегайте бандитов,\n крыс и ловушек, чтобы стать главным в этом городе.\r\n\nПеревёл Kuznetsov (kuznetsov.example).\r\n\r\nУправление: \r\nДля навигации по меню- *,#,\r\nДля игры- цифровая клаиатура+ джойстик.";
                    levelNames[0] = "Прогулки по крыше";
                    levelNames[1] = "Вы не откажетесь...";
                    levelNames[2] = "Запах крыс";
                    levelNames[3] = "Тёмные подземелья";
                    levelNames[4] = "Пропажа в канализации";
                    levelNames[5] = "Дорога через ад";
                    levelNames[6] = "На вершине мира";
                    levelNames[7] = "Большая опасность";
                    levelNames[8] = "Возвращение лидера";
                    levelNames[9] = "Последний звонок";
                    areaNames[0] = "Крыша:";
                    areaNames[1] = "Канализация:";
                    areaNames[2] = "Стройка:";
                    levelLabel = "Уровень";
                    loadingText = "Загрузка";
                    optionsText = "Настройки";
                    languageLabel = "Язык";
                    soundOffText = "Звук: нет";
                    soundOnText = "Звук: да";
                    soundPrompt = "Включить звук?";
                    yesText = "Да";
                    noText = "Нет";
                    break;
            }
        }
}
